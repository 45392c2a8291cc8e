/*
 * Holds one question's number, stem, type, content, count, answer and status; every value is a
 * string that is neither parsed nor validated here. MyCollectionEntity and PlanDetailsThemeEntity
 * extend it without adding fields, so any field added, renamed or removed here changes those two
 * types as well.
 */
package com.talvalor.hjbm.entity;

/** 试题 */
public class TestPatternEntity {
	private String question_number;
	private String stem;
	private String type;
	private String content;
	private String count;
	private String answer;
	private String status;

	public String getQuestion_number() {
		return question_number;
	}

	public void setQuestion_number(String question_number) {
		this.question_number = question_number;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
