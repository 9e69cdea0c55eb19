/*
 * Shows one work report fetched from the server by the id passed in the Intent, lets its creator
 * edit or delete it, and lets other viewers read, add and delete comments. Each network call runs
 * on a new background thread and posts its result map to MyHandler, which routes it by message
 * code back onto the UI thread to setData, delete, saveReturn, deleteComment or setToux. A result
 * map with a non-null "errors" entry means the call failed, and a null entry means success. The
 * listType extra decides whether the edit button or the comment area is shown, so initParameter
 * must run before initTitle and initView read it. The inherited loadStatus calls move the page
 * between loading, success, no data, no network and failure.
 */
package com.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.crm.activity.base.BaseActivity;
import com.crm.constants.Constant;
import com.crm.custom.dialog.BottomMenu;
import com.crm.custom.dialog.WaitDialog;
import com.crm.custom.view.PortraitView;
import com.crm.json.JSONObject;
import com.crm.model.WRComment;
import com.crm.model.WorkreportCommentDto;
import com.crm.model.WorkreportDto;
import com.crm.service.WorkreportService;
import com.crm.utils.ImageUtil;
import com.crm.utils.PreferencesUtil;
import com.crm.utils.SQliteUtil;
import com.torsadex.crm.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Detail screen for a single work report, driven by the workreportId and listType Intent extras.
 */
public class WorkreportDetail extends BaseActivity{

    /**
     * Id of the report on screen; sent as workReportId in every request and used as the class key
     * when the cached local row is deleted.
     */
    private String workreportId;

    /**
     * Replaced in initParameter by the listType extra; "myWorkReport" shows the edit button and
     * hides the comment box, and any other value does the reverse.
     */
    private String listType = "myWorkReport";//列表类型，默认为我的报告

    /**
     * Created on the first showMune call and reused afterwards, so its dismiss listener is
     * attached only once.
     */
    private BottomMenu bottomMenu = null;
    /**
     * Shown while a report delete request is running; delete() dismisses it when the result
     * arrives.
     */
    private WaitDialog waitDialog = null;

    /**
     * Receives every background result; it holds the activity only weakly, so a pending result
     * does not keep a finished screen alive.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * These msg.what codes are compared only inside MyHandler, so each one must stay distinct.
     */
    private static final int MSG_HELLO_DETAIL = 116;//查看工作报告消息
    private static final int MSG_HELLO_DELETE = 1161;//删除工作报告消息
    protected static final int MSG_HELLO_SAVE = 120;//保存回复消息
    private static final int MSG_HELLO_COMMENT_DELETE = 1162;//删除评论消息
    private static final int MSG_HELLO_SET_TOUX = 1163;//设置评论人头像消息

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older versions keep the normal
        // status bar.
        if(Build.VERSION.SDK_INT>=19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workreport_detail);
        // Order matters: initTitle and initView both branch on listType, which is set here.
        initParameter();
        initTitle();
        initView();
        //加载状态初始化
        initLoadStatus();
        // The retry button repeats the same first fetch after a failed load.
        load_again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatusLoading();
                firstLoad();
            }
        });
        //第一次拉取数据
        loadStatusLoading();
        firstLoad();
    }

    /**
     * 自定义处理消息
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference to the owning screen; it is cleared once the activity has been collected.
         */
        private final WeakReference<WorkreportDetail> activity;

        public MyHandler(WorkreportDetail activity) {
            this.activity = new WeakReference<WorkreportDetail>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is already gone, the message is dropped without calling any handler
            // method.
            WorkreportDetail activity = this.activity.get();
            super.handleMessage(msg);
            if (activity != null) {
                if (msg.what == MSG_HELLO_DETAIL) {
                    activity.setData(msg);
                } else if (msg.what == MSG_HELLO_DELETE) {
                    activity.delete(msg);
                } else if (msg.what == MSG_HELLO_SAVE) {
                    activity.saveReturn(msg);
                } else if (msg.what == MSG_HELLO_COMMENT_DELETE) {
                    activity.deleteComment(msg);
                } else if (msg.what == MSG_HELLO_SET_TOUX) {
                    activity.setToux(msg);
                }
            }
        }
    }

    /**
     * 页面是否可见
     */
    @Override
    protected void onResume() {
        super.onResume();
        //极光统计
        JPushInterface.onResume(this);
    }

    /**
     * 页面是否可见
     */
    @Override
    protected void onPause() {
        super.onPause();
        //极光统计
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops results that were queued but not yet handled, so none of them reach a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化传入的参数
     */
    private void initParameter() {
        Intent intent = this.getIntent();
        workreportId = intent.getStringExtra("workreportId");
        listType = intent.getStringExtra("listType");
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        View leftbutton = findViewById(R.id.title_bar_left_button);
        leftbutton.setOnClickListener(new ReturnClickListener());
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText("报告明细");
        // Only the user's own reports get the title-bar button that opens the edit/delete menu.
        if (listType.equals("myWorkReport")) {
            View rightButton = findViewById(R.id.title_bar_right_button);
            rightButton.setOnClickListener(new EditClickListener());
        } else {
            View rightButton = findViewById(R.id.title_bar_right_button);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        TextView button = (TextView) findViewById(R.id.work_report_comment_button);
        button.setOnClickListener(new CommentClickListener());
        // The comment input area is hidden for the user's own reports.
        if(listType.equals("myWorkReport")){
            RelativeLayout layout= (RelativeLayout)findViewById(R.id.comment_lay);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 第一次拉取数据
     */
    private void firstLoad() {
        // The fetch runs off the UI thread; companyId falls back to "0" when it is not stored in
        // preferences.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("flag", "detail");
                paramsMap.put("workReportId", workreportId);
                paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
                String response = WorkreportService.getNetworkData("/ymcrmapi/json/project-data/workReport!editWorkReport_", paramsMap, WorkreportDetail.this);
                // setData later reads this map for either a "workreportDto" entry or an "errors"
                // text.
                Map<String, Object> map = WorkreportService.getDetailData(response);
                handler.obtainMessage(MSG_HELLO_DETAIL, map)
                        .sendToTarget();
            }
        }).start();
    }

    /**
     * Bottom menu with two entries: index 0 opens WorkreportEdit in edit mode for this id and
     * closes this screen, and index 1 sends a delete request. Any other click index does nothing.
     */
    private void showMune(){
        String[] items = {"修改报告","删除"};
        OnDismissListener onDismissListener = new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                int clickItem = bottomMenu.getClickItem();
                if(clickItem==0){
                    Intent intent  = new Intent(getApplicationContext(),WorkreportEdit.class);
                    intent.putExtra("workreportId", workreportId);
                    intent.putExtra("flag","edit");
                    startActivityForResult(intent, 0);
                    finish();
                }else if(clickItem==1){
                    // The wait dialog stays up until delete() receives the server result.
                    waitDialog=new WaitDialog(WorkreportDetail.this);
                    waitDialog.create("保存中");
                    waitDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> paramsMap = new HashMap<>();
                            paramsMap.put("companyId", PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
                            paramsMap.put("workReportId", workreportId);
                            // The delete parameters are sent as a JSON string built from the map.
                            JSONObject jsonObject = new JSONObject(paramsMap);
                            Map<String, Object> map = WorkreportService.deleteWorkreport(getApplicationContext(),jsonObject.toString());
                            handler.obtainMessage(MSG_HELLO_DELETE, map)
                                .sendToTarget();
                        }
                    }).start();
                }
            }
        };
        // The listener captured on this first call is the one used for every later dismissal,
        // because the menu is only reshown after that.
        if(bottomMenu==null){
            bottomMenu = new BottomMenu(this, R.style.NoTitleDialog);
            bottomMenu.create(items,"");
            bottomMenu.setOnDismissListener(onDismissListener);
        }
        bottomMenu.show();
    }

    /**
     * 设置明细数据
     * @param msg
     */
    public void setData(Message msg) {
        // The map comes from firstLoad through MSG_HELLO_DETAIL.
        Map<String, Object> map = (Map<String, Object>) msg.obj;
        if (map.get("errors") == null) {
            WorkreportDto workreportDto = (WorkreportDto) map.get("workreportDto");
            //判断传入的workreportDto是否为空
            if(workreportDto!=null&&getApplicationContext()!=null){
                setValue(workreportDto);
            }
            //加载状态成功
            loadStatusSuccess();
        } else if(map.get("errors").toString().equals("没有数据")){
            loadStatusNoData();
            SQliteUtil sqlUtil = new SQliteUtil(getApplicationContext());
            sqlUtil.open();
            sqlUtil.deleteEntityByTypeAndClassPk("workreport", PreferencesUtil.getString(getApplicationContext(), "userId", "0"), String.valueOf(workreportId));
            sqlUtil.close();
            Toast.makeText(getApplicationContext(), "该报告已删除", Toast.LENGTH_LONG).show();
            finish();
        } else if(map.get("errors").toString().equals("服务器异常")){
            loadStatusFail();
        } else if(map.get("errors").toString().equals("没有网络连接")){
            loadStatusNoNet();
        }else{
            loadStatusFail();
        }
    }

    /**
     * 异步设置评论人头像
     * @param msg
     */
    public void setToux(Message msg) {
        // Runs on the UI thread, so the PortraitView is only changed there; the map is built by
        // the background thread in setToux(String, String, PortraitView).
        Map<String, Object> map = (Map<String, Object>) msg.obj;
        PortraitView imageView = (PortraitView) map.get("imageView");
        Bitmap bitmap = (Bitmap) map.get("bitmap");
        imageView.showImagePortrait(bitmap,2.5f);
    }

    /**
     * 删除评论
     * @param msg
     */
    public void deleteComment(Message msg) {
        Map<String, Object> map_delete = (Map<String, Object>) msg.obj;
        if (map_delete.get("errors") == null) {
            //加载状态成功
            loadStatusSuccess();
            // The id TextView returned by the service locates the row. Four getParent steps climb
            // from it, through its LinearLayout and RelativeLayout, to the comment row and then to
            // the list that removes it, so this depends on the nesting of
            // workreport_detail_comment.
            TextView commentid = (TextView) map_delete.get("commentid");
            LinearLayout layout=(LinearLayout)commentid.getParent();
            RelativeLayout layout2=(RelativeLayout)layout.getParent();
            LinearLayout layout3=(LinearLayout)layout2.getParent();
            LinearLayout layout4=(LinearLayout)layout3.getParent();
            layout4.removeView(layout3);
            TextView comment_num=(TextView)findViewById(R.id.comment_num);
            String pl=comment_num.getText().toString();
            // The counter text has the form "评论(N)", and substring(3, length-1) extracts N. For
            // example, "评论(5)" yields "5" and becomes "评论(4)".
            comment_num.setText("评论("+(Integer.parseInt((pl.substring(3, pl.length()-1)))-1)+")");
        } else {
            //加载状态成功
            loadStatusSuccess();
            Toast.makeText(getApplicationContext(), map_delete.get("errors").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 评论保存返回
     * @param msg
     */
    @SuppressLint("WrongViewCast")
	public void saveReturn(Message msg) {
        Map<String, Object> map_save = (Map<String, Object>) msg.obj;
        if (map_save.get("errors") == null) {
            TextView comment_num=(TextView)findViewById(R.id.comment_num);
            String pl=comment_num.getText().toString();
            // Same parse plus one, so "评论(9)" becomes "评论(10)".
            comment_num.setText("评论("+(Integer.parseInt((pl.substring(3, pl.length()-1)))+1)+")");
            WorkreportCommentDto comment = (WorkreportCommentDto) map_save.get("comment");
            // The server-assigned id goes into the row's hidden id view, so the new comment can be
            // deleted without reloading.
            String id=map_save.get("id").toString();
            LinearLayout layout=(LinearLayout)findViewById(R.id.comment_layout);
            // Inflated against a throwaway LinearLayout with attachToRoot false, so the row gets
            // LinearLayout params but is attached only by addView below.
            View view = getLayoutInflater().inflate(R.layout.workreport_detail_comment, new LinearLayout(getApplicationContext()), false);
            LinearLayout commentDelete = (LinearLayout) view.findViewById(R.id.comment_delete);
            commentDelete.setOnClickListener(new CommentDeleteClickListener());
            TextView commentid = (TextView) view.findViewById(R.id.comment_id);
            TextView username = (TextView) view.findViewById(R.id.comment_username);
            TextView content = (TextView) view.findViewById(R.id.comment_content);
            TextView time = (TextView) view.findViewById(R.id.comment_time);
            PortraitView portraitView = (PortraitView) view.findViewById(R.id.comment_toux);
            commentid.setText(id);
            username.setText(PreferencesUtil.getString(getApplicationContext(),"userName","0"));
            content.setText(comment.getContent());
            time.setText("刚刚");
            // Index 0 puts the newest comment at the top, above the comments loaded by setValue.
            layout.addView(view,0);
            EditText editText = (EditText) findViewById(R.id.work_report_comment_text);
            editText.setText("");
            Log.e("Exception",PreferencesUtil.getString(getApplicationContext(),"userName","0"));
            setToux(PreferencesUtil.getString(getApplicationContext(),"portrait","0"),PreferencesUtil.getString(getApplicationContext(),"userName","0"),portraitView);
            // Raises the static IsReFresh flag on WorkreportFragmentReceive after a comment has
            // been added.
            WorkreportFragmentReceive.IsReFresh = true;
            //加载状态成功
            loadStatusSuccess();
        } else {
            //加载状态成功
            loadStatusSuccess();
            Toast.makeText(getApplicationContext(), map_save.get("errors").toString(), Toast.LENGTH_LONG).show();
            TextView button = (TextView) findViewById(R.id.work_report_comment_button);
            button.setClickable(true);
        }
        // The keyboard is hidden after both success and failure.
        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.work_report_comment_text)).getWindowToken(),0);
    }

    /**
     * Handles the report delete result posted by the menu's delete thread.
     */
    public void delete(Message msg) {
        if(waitDialog!=null&&waitDialog.isShowing()){
            waitDialog.dismiss();
        }
        Map<String, Object> map_delete = (Map<String, Object>) msg.obj;
        if (map_delete.get("errors") == null) {
            Intent intent = new Intent();
            intent.putExtra("deleteSuccess", "deleteSuccess");
            // On success the caller receives result code 1112 with a "deleteSuccess" extra before
            // the screen closes.
            setResult(1112, intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), map_delete.get("errors").toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置明细数据
     * @param workreportDto
     */
    private void setValue(WorkreportDto workreportDto) {
        // Only the report's creator gets this image button, which opens the same edit/delete menu.
        if(workreportDto.getCreateUserId().equals(PreferencesUtil.getString(getApplicationContext(), "userId", ""))){
            ImageView right_button_image = (ImageView) findViewById(R.id.right_button_image);
            right_button_image.setVisibility(View.VISIBLE);
            right_button_image.setOnClickListener(new EditClickListener());
        }
        TextView workreportCreate = (TextView) findViewById(R.id.workreport_detail_create);
        TextView workreportDate = (TextView) findViewById(R.id.workreport_detail_date);
        TextView workreportAudit = (TextView) findViewById(R.id.workreport_detail_audit);
        TextView workreportTodaySummary = (TextView) findViewById(R.id.workreportSummary);
        TextView workreportNextPlan = (TextView) findViewById(R.id.workreportNextPlan);
        workreportCreate.setText(workreportDto.getCreateUserName());
        workreportDate.setText(workreportDto.getCreateDate());
        workreportAudit.setText("审核人："+workreportDto.getAuditUserName());
        workreportTodaySummary.setText(workreportDto.getWorkSummary());
        workreportNextPlan.setText(workreportDto.getNestPlan());
        // "日报" (daily report) gets today/tomorrow labels, and every other report type gets
        // this-week/next-week labels.
        if(workreportDto.getReportType().equals("日报")){
            TextView summaryLabel = (TextView)findViewById(R.id.wr_summary_label);
            TextView planLabel = (TextView)findViewById(R.id.wr_plan_label);
            summaryLabel.setText("今日总结");
            planLabel.setText("明日计划");
        }else{
            TextView summaryLabel = (TextView)findViewById(R.id.wr_summary_label);
            TextView planLabel = (TextView)findViewById(R.id.wr_plan_label);
            summaryLabel.setText("本周总结");
            planLabel.setText("下周计划");
        }
        //设置评论
        if(!listType.equals("myWorkReport")){
            List<WRComment> comments = workreportDto.getComments();
            if(comments!=null&&comments.size()>0){
                LinearLayout layout=(LinearLayout)findViewById(R.id.comment_layout);
                int size = comments.size();
                for(int i=0;i<size;i++){
                    View view = getLayoutInflater().inflate(R.layout.workreport_detail_comment, new LinearLayout(getApplicationContext()), false);
                    // The last row hides its divider and gets an 80-pixel bottom margin through
                    // new MATCH_PARENT/WRAP_CONTENT params on comment_pa.
                    if(i==size-1){
                        View v=view.findViewById(R.id.comment_line);
                        v.setVisibility(View.GONE);
                        LinearLayout layout2=(LinearLayout)view.findViewById(R.id.comment_pa);
                        LayoutParams lp = new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 80);
                        layout2.setLayoutParams(lp);
                    }
                    LinearLayout commentDelete = (LinearLayout) view.findViewById(R.id.comment_delete);
                    // Each row gets its own delete listener, which reads the id from that row's
                    // hidden id view.
                    commentDelete.setOnClickListener(new CommentDeleteClickListener());
                    TextView commentid = (TextView) view.findViewById(R.id.comment_id);
                    TextView username = (TextView) view.findViewById(R.id.comment_username);
                    TextView content = (TextView) view.findViewById(R.id.comment_content);
                    TextView time = (TextView) view.findViewById(R.id.comment_time);
                    PortraitView imageView = (PortraitView) view.findViewById(R.id.comment_toux);
                    // The hidden id view holds the comment id that CommentDeleteClickListener
                    // sends to the server.
                    commentid.setText(String.valueOf(comments.get(i).getWorkReportCommentId()));
                    username.setText(comments.get(i).getCreateUserName());
                    content.setText(comments.get(i).getContent());
                    time.setText(comments.get(i).getCreateDate());
                    //异步设置头像
                    setToux(comments.get(i).getPortrait(),comments.get(i).getCreateUserName(), imageView);
                    // Rows are appended in list order, so the first comment in the list appears at
                    // the top.
                    layout.addView(view);
                }
                TextView comment_num = (TextView) findViewById(R.id.comment_num);
                // The counter is written in the "评论(N)" form that saveReturn and deleteComment
                // parse back.
                comment_num.setText("评论("+comments.size()+")");
            }
        }
        // The creator's portrait is loaded the same way as the commenters' portraits.
        setToux(workreportDto.getCreateUserToux(),workreportDto.getCreateUserName(),(PortraitView) findViewById(R.id.workreport_toux));
    }

    /**
     * 异步设置头像
     * @param portrait
     * @param username
     * @param imageView
     */
    public void setToux(final String portrait, final String username, final PortraitView imageView){
        // A portrait URL containing "?img_id=0" gets a text label instead of a download. Any other
        // URL is fetched on a background thread and shown later through MSG_HELLO_SET_TOUX.
        if(portrait.indexOf("?img_id=0")==-1){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap =  ImageUtil.getUserPortrait(getApplicationContext(), portrait);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("imageView", imageView);
                    map.put("bitmap", bitmap);
                    handler.obtainMessage(MSG_HELLO_SET_TOUX, map)
                            .sendToTarget();
                }
            }).start();
        }else{
            // nextInt(5) picks one of the first five entries (indexes 0 to 4) of
            // Constant.msgPortrait.
            int index = new Random().nextInt(5);
            // The label shows the last two characters of the name; for example, "ABCD" is shown as
            // "CD", and names of two characters or fewer are shown whole.
            imageView.showLabelPortrait(username.length()>2?username.substring(username.length()-2, username.length()):username, Constant.msgPortrait[index],12f);
        }
    }

    /**
     * 返回监听事件
     */
    private class ReturnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            System.gc();
            WorkreportDetail.this.finish();
        }

    }

    /**
     * 修改编辑监听事件
     */
    private class EditClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the edit/delete bottom menu from either the title-bar button or the creator's
            // image button.
            showMune();
        }

    }

    /**
     * 评论点击事件
     */
    private class CommentClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            EditText editText = (EditText) findViewById(R.id.work_report_comment_text);
            String content = editText.getText().toString().trim();
            // Input that is empty after trimming gets a toast and no request is sent.
            if (content.equals("")) {
                Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_LONG).show();
            } else {
                final WorkreportCommentDto comment = new WorkreportCommentDto();
                comment.setCompanyId(PreferencesUtil.getString(getApplicationContext(), "companyId", "0"));
                // A new top-level comment is sent with isReply "0" and replyEntityId "0".
                comment.setIsReply("0");
                comment.setContent(content);
                comment.setReplyEntityId("0");
                comment.setUserId(PreferencesUtil.getString(getApplicationContext(), "userId", ""));
                comment.setWorkReportId(workreportId);
                loadStatusLoading();
                // The JSON is built on the UI thread from the filled DTO, and only its string form
                // is used on the worker thread.
                final JSONObject jsonObject = new JSONObject(comment);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String parameters = jsonObject.toString();
                        // saveReturn reads this map for "errors", or for the saved "comment" and
                        // its new "id".
                        Map<String, Object> map = WorkreportService.saveWorkreportComment(getApplicationContext(), parameters, comment);
                        TextView button = (TextView) findViewById(R.id.work_report_comment_button);
                        button.setClickable(true);
                        handler.obtainMessage(MSG_HELLO_SAVE, map)
                                .sendToTarget();
                    }
                }).start();
            }
        }

    }

    /**
     * 删除评论监听事件
     */
    private class CommentDeleteClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            loadStatusLoading();
            // The clicked view is the row's comment_delete layout, and the id view is looked up
            // inside it.
            final TextView commentid = (TextView) v.findViewById(R.id.comment_id);
            final String workReportCommentId = commentid.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("workReportCommentId", workReportCommentId);
                    JSONObject jsonObject = new JSONObject(paramsMap);
                    // The id view is passed along so that deleteComment can climb from it to the
                    // row it must remove.
                    Map<String, Object> map = WorkreportService.deleteWorkreportComment(getApplicationContext(),jsonObject.toString(),commentid);
                    handler.obtainMessage(MSG_HELLO_COMMENT_DELETE, map)
                            .sendToTarget();
                }
            }).start();
        }

    }
}
