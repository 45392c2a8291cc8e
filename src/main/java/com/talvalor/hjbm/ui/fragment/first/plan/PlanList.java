/*
 * Lists the logged-in user's study plans and opens PlanDetails for the plan tapped. onCreate
 * starts getList, which posts the uid from LoginShare to the plan list endpoint on a worker
 * thread. handler runs on the main thread, parses the reply into list and sets an adapter over it.
 * Item clicks look up the plan id in that same list by position, so list has to hold the rows in
 * the order shown.
 */
package com.talvalor.hjbm.ui.fragment.first.plan;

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
import com.talvalor.hjbm.entity.PlanListEntity;
import com.talvalor.hjbm.util.LoginShare;
import com.talvalor.hjbm.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanList extends Activity
{
    @ViewInject(R.id.plan_list_listview)
    private ListView lv_plam ;
    @ViewInject(R.id.plan_list_imgv_return)
    private ImageView imgv_return ;
    @ViewInject(R.id.plan_list_tv_error)
    private TextView tv_error ;
    /**
     * Form fields for the request; built in getList and read by the worker thread it starts.
     */
    private List<BasicNameValuePair> params ;
    /**
     * Written only by handler and read by both the adapter and the click listener; nothing in this
     * class clears it, and getList runs once per activity instance, from onCreate.
     */
    private List<PlanListEntity> list = new ArrayList<PlanListEntity>() ;
    private LoginShare share ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_plan_list);
        ViewUtils.inject(this);
        share = new LoginShare(PlanList.this) ;
        // The reply is handled on the main thread only after onCreate returns, so the click
        // listener below is already attached when rows appear.
        getList();
        lv_plam.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(PlanList.this, PlanDetails.class);
                // Indexing list by position works because the adapter was built over this same
                // list; the plan id goes out as "data_id".
                i.putExtra("data_id", list.get(position).getId());
                startActivity(i);
            }
        });
        imgv_return.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * Adds nothing; the list loads once, in onCreate, and is not refreshed on resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    private void getList()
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
                String s = request.getHttpPost("http://service.example/api/study/plan_list", params);
                Message m = new Message() ;
                m.obj = s ;
                handler.sendMessage(m);
            };
        }.start();
    }
    /**
     * Created while the activity is built on the main thread, so it binds to the main looper and
     * may update views.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // A blank reply after trimming, or "-1" from a failed request, is treated as a
            // network error. msg.obj must be non-null.
            String s = msg.obj.toString().trim();
            if (s.equals("") || s.equals("-1"))
            {
                Toast.makeText(PlanList.this, R.string.network_error, 
                        Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                JSONObject o ;
                try
                {
                    o = new JSONObject(s);
                    // info is read before the status check, so a successful reply without it still
                    // goes to the load failure toast.
                    final String info = o.getString("info");
                    final int status = o.getInt("status");
                    // Status 0 is the only success case; any other value shows the server's info
                    // text.
                    switch (status)
                    {
                        case 0:
                            JSONArray arr = o.getJSONArray("data");
                            // An empty data array shows tv_error and sets no adapter, so the list
                            // view stays empty.
                            if (arr.length()==0)
                            {
                                tv_error.setVisibility(View.VISIBLE);
                            }else {
                                tv_error.setVisibility(View.GONE);
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    PlanListEntity entity = new PlanListEntity() ;
                                    JSONObject temp = arr.getJSONObject(i);
                                    // Only id and title are read; both must be present in each
                                    // element, or the JSONException branch shows the load failure
                                    // toast.
                                    entity.setId(temp.getString("id"));
                                    entity.setTitle(temp.getString("title"));
                                    list.add(entity);
                                }
                                lv_plam.setAdapter(new MyListViewAdapter(list));
                            }
                            break;
                        default:
                            Toast.makeText(PlanList.this,info, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } 
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(PlanList.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
    /**
     * Adapter over the list it is given; each row shows the plan title at that position.
     */
    public class MyListViewAdapter extends BaseAdapter
    {
        private List<PlanListEntity> entity ;
        public MyListViewAdapter(List<PlanListEntity> entity) 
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
            // Inflates the row and looks up its text view only for a new row; recycled rows reuse
            // the holder kept in the tag.
            if (convertView == null) 
            {
                vh = new ViewHolder() ;
                convertView = View.inflate(PlanList.this, R.layout.plan_list_lv_item, null);
                vh.tv_title = (TextView) convertView.findViewById(R.id.plan_list_lv_item_tv);
                convertView.setTag(vh);
            } 
            else
            {
                vh = (ViewHolder) convertView.getTag(); 
            }
            vh.tv_title.setText(entity.get(position).getTitle());
            return convertView;
        }
        class ViewHolder
        {
            TextView tv_title ;
        }
    }
}
