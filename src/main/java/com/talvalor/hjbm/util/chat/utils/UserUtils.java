package com.talvalor.hjbm.util.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.talvalor.hjbm.R;
import com.talvalor.hjbm.util.MyHttpRequest;
import com.talvalor.hjbm.util.chat.domain.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a user's avatar and name from the server and shows them in the views most recently
 * passed to setUserInfo.
 */
public class UserUtils {

    /**
     * Static state is shared by all calls, so a second setUserInfo before the first reply arrives
     * sends that reply to the newer views.
     */
    private static User user;
    private static ImageView imgv_head;
    private static TextView tv_name;
    private static Context contextlpf;

    /**
     * Built with the Looper of the thread that loads this class, and replies are handled on that
     * thread.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String mresult=msg.obj.toString().trim();
            try {
                JSONObject object=new JSONObject(mresult);
                String info=object.getString("info");
                int status=object.getInt("status");
                // Only status 0 updates the views; any other status, or JSON missing these fields,
                // leaves them unchanged.
                switch (status){
                    case 0:
                        JSONObject object1=object.getJSONObject("data");

                        user.setAvatar(object1.getString("avatar"));
                        user.setUsername(object1.getString("user_name"));
                        if(user!=null){
                            BitmapUtils bitmapUtils = new BitmapUtils(contextlpf);
                            bitmapUtils.display(imgv_head, user.getAvatar());
                            tv_name.setText(user.getUsername());
                        }else{
                            Picasso.with(contextlpf).load(R.drawable.default_avatar).into(imgv_head);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    };

    public static void setUserInfo(Context context,String username, ImageView imageView, TextView tvname){
        user= new User(username);
        contextlpf=context;
        imgv_head=imageView;
        tv_name=tvname;
        // Returns at once, and the views are filled later when the reply reaches the handler.
        getUser(username);

    }

    public static void getUser(final String uid) {
        final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));

        // The POST runs on a background thread; its result goes back through handler instead of
        // touching views here.
        new Thread() {
            public void run() {
                MyHttpRequest req = new MyHttpRequest();
                String result = req.getHttpPost("http://service.example/api/apply/get_avatar",
                        params);

                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

}
