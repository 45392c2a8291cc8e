/*
 * Shows the logged-in user's collected questions as a list and reloads them each time the screen
 * resumes. onResume calls getCollection, which posts the uid from LoginShare to the collection
 * endpoint on a worker thread and hands the raw reply to handler. handler runs on the main thread,
 * parses the JSON into list and sets a new adapter over it. Tapping a row opens MyCollection with
 * the row position as a string extra, and the return image closes the screen.
 */
package com.talvalor.hjbm.ui.fragment.first.mycollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.entity.MyCollectionEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionList extends Activity
{
    @ViewInject(R.id.my_collection_list_lv)
    private ListView lv_collection ;
    @ViewInject(R.id.my_collection_list_imgv_return)
    private ImageView imgv_return ;
    @ViewInject(R.id.my_collection_list_tv_no_data)
    private TextView tv_no_data ;
    /**
     * Form fields for the request; rebuilt on each getCollection call and read by the worker
     * thread it starts.
     */
    private List<BasicNameValuePair> params ;
    /**
     * Rows shown by the adapter; only handler writes to it, on the main thread, and the worker
     * thread doesn't touch it.
     */
    private List<MyCollectionEntity> list = new ArrayList<MyCollectionEntity>() ;
    private LoginShare share ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_my_collection_list);
        // Fills the @ViewInject fields from the layout just set; they stay null until this call,
        // so it must follow setContentView.
        ViewUtils.inject(this);
        // Supplies the uid sent with every collection request.
        share = new LoginShare(MyCollectionList.this) ;
        imgv_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(MyCollectionList.this, MyCollection.class);
                // Only the position goes out, as a string (the fourth row sends "3"), so it
                // indexes the order of list at the time of the tap.
                i.putExtra("num", position+"");
                startActivity(i);
            }
        });
    }
    /**
     * Created while the activity is built on the main thread, so it binds to the main looper and
     * handleMessage can update views even though the reply comes from a worker thread.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // A blank reply after trimming, or "-1" from a failed request, counts as a network
            // failure. msg.obj must be non-null.
            String s = msg.obj.toString().trim();
            if (s.equals("") || s.equals("-1"))
            {
                Toast.makeText(MyCollectionList.this, R.string.network_error, 
                        Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                JSONObject o ;
                try
                {
                    // Expected shape is an object with "info", "status" and, when status is 0, a
                    // "data" array; any missing key or malformed text lands in the JSONException
                    // branch.
                    o = new JSONObject(s);
                    // info is read before the status check, so even a successful reply without it
                    // goes to the load failure toast.
                    final String info = o.getString("info");
                    final int status = o.getInt("status");
                    // Status 0 is the only success case; any other value shows the server's info
                    // text and leaves the current rows on screen.
                    switch (status)
                    {
                        case 0:
                            JSONArray arr = o.getJSONArray("data");
                            // Cleared per reply, so each load replaces the rows and a second
                            // reply doesn't append duplicates.
                            list.clear();
                            // On an empty array the no-data label shows over an emptied adapter.
                            if (arr.length()==0) 
                            {
                                tv_no_data.setVisibility(View.VISIBLE);
                                lv_collection.setAdapter(new MyListViewAdapter(list));
                            } 
                            else
                            {
                                tv_no_data.setVisibility(View.GONE);
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    MyCollectionEntity entity = new MyCollectionEntity() ;
                                    JSONObject temp = arr.getJSONObject(i);
                                    // All six fields must be present in every element; one missing
                                    // key throws and ends the loop early.
                                    entity.setQuestion_number(temp.getString("question_number"));
                                    entity.setStem(temp.getString("stem"));
                                    entity.setType(temp.getString("type"));
                                    entity.setAnswer(temp.getString("answer"));
                                    entity.setContent(temp.getString("content"));
                                    entity.setStatus(temp.getString("status"));
                                    list.add(entity);
                                }
                                // A fresh adapter is set on each successful load; list changes only
                                // in this handler, just before it.
                                lv_collection.setAdapter(new MyListViewAdapter(list));
                            }
                            break;
                        default:
                            Toast.makeText(MyCollectionList.this,info, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } 
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(MyCollectionList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate refreshes the rows whenever the screen comes back
        // to the foreground, for example after MyCollection closes.
        getCollection();
    }
    private void getCollection()
    {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", share.getId()));
        // The POST blocks, so it runs off the main thread; its result, which may be blank or "-1",
        // goes back through handler as msg.obj.
        new Thread()
        {
            public void run()
            {
                MyHttpRequest request = new MyHttpRequest();
                String s = request.getHttpPost("http://service.example/api/theme/my_collection", params);
                Message m = new Message() ;
                m.obj = s ;
                handler.sendMessage(m);
            };
        }.start();
    }
    /**
     * Adapter over the list it is given; handler passes list itself and builds a new instance on
     * each load instead of notifying an existing one.
     */
    public class MyListViewAdapter extends BaseAdapter
    {
        private List<MyCollectionEntity> entity ;
        public MyListViewAdapter(List<MyCollectionEntity> entity) 
        {
            this.entity = entity ;
        }
        @Override
        public int getCount()
        {
            // A null list gives zero rows rather than throwing.
            return entity == null ? 0 : entity.size();
        }
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh ;
            // Inflates the row and looks up its two text views only for a new row; recycled rows
            // reuse the holder kept in the tag, skipping findViewById.
            if (convertView == null) 
            {
                vh = new ViewHolder() ;
                convertView = View.inflate(MyCollectionList.this, R.layout.my_collection_lv_item, null);
                vh.tv_type = (TextView) convertView.findViewById(R.id.my_collection_lv_item_tv_type);
                vh.tv_title = (TextView) convertView.findViewById(R.id.my_collection_lv_item_tv_title);
                convertView.setTag(vh);
            } 
            else
            {
                vh = (ViewHolder) convertView.getTag(); 
            }
            // The first text view shows the type, and the second shows the stem as the title.
            vh.tv_type.setText(entity.get(position).getType());
            vh.tv_title.setText(entity.get(position).getStem());
            return convertView;
        }
        class ViewHolder
        {
            TextView tv_type ;
            TextView tv_title ;
        }
    }
}
