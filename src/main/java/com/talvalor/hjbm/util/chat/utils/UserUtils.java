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
 * Fetches a user's avatar and name from the server and shows them in the views passed to the
 * setUserInfo call that asked for them.
 */
public class UserUtils {

    /**
     * The user and views of the latest setUserInfo; getUser hands them to its own request at once,
     * so a later call does not take an earlier reply.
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
            // obj holds the reply, then the user, views and context of the request it answers
            Object[] call = (Object[]) msg.obj;
            String result=call[0].toString().trim();
            User user = (User) call[1];
            ImageView imgv_head = (ImageView) call[2];
            TextView tv_name = (TextView) call[3];
            Context contextlpf = (Context) call[4];
            try {
                JSONObject object=new JSONObject(result);
                String info=object.getString("info");
                int status=object.getInt("status");
                // Only status 0 updates the views; any other status, or JSON missing these fields,
                // leaves them unchanged.
                switch (status){
                    case 0:
                        JSONObject data=object.getJSONObject("data");

                        user.setAvatar(data.getString("avatar"));
                        user.setUsername(data.getString("user_name"));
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
        final Object[] call = { null, user, imgv_head, tv_name, contextlpf };

        // The POST runs on a background thread; its result goes back through handler instead of
        // touching views here.
        new Thread() {
            public void run() {
                MyHttpRequest req = new MyHttpRequest();
                String result = req.getHttpPost("http://service.example/api/apply/get_avatar",
                        params);

                Message msg = new Message();
                call[0] = result;
                msg.obj = call;
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

}
