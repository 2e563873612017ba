/*
 * Lets a user write a feedback question with a title, a description and pictures or a video, then
 * sends it. The media grid is backed by mediaList, which the adapter, the click, delete and drag
 * callbacks and the result handler all share. In that list a type -1 entry is the add cell, type 0
 * entries are pictures, and any other type is treated as video. Submitting runs a fixed chain:
 * fetchQiniuHost, then fetchQiniuToken, then startUpload, which sends the files one at a time
 * through uploadMediaFile and ends by posting the text and uploaded URLs in submitAnswer. One
 * loading dialog opens at the start of that chain and is closed on a failure or on the final
 * response.
 */
package com.renvovik.hui313.view.mine.help;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.entity.HelpMedialUploadParam;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.HelpAskMediaAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.LoadingDialog;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemLongClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**  
 *  帮助中心 - 提问
 */
public class HelpAskActivity extends BaseActivity implements View.OnClickListener {

    private TextView rightText;
    private EditText titleEdit, descEdit;
    private TextView descNumText;
    private RecyclerView recyclerView;
    private HelpAskMediaAdapter mediaAdapter;
    /**
     * Entries shown in the media grid, in display order; the adapter is built on this same list,
     * so every change here must be followed by an adapter notify call.
     */
    private List<HelpMedia> mediaList;

    private RelativeLayout delTitleLayout;
    private TextView submitText;

    /**
     * Created on the first upload and reused for later submits from this screen.
     */
    private UploadManager uploadManager;
    /**
     * Created lazily by showLoading; the network callbacks dismiss it without a null check, so
     * showLoading must run before any of them.
     */
    private LoadingDialog loadingDialog;
    /**
     * Polled by the upload's cancellation signal; set by cancelling the dialog and reset at the
     * start of each upload run.
     */
    private boolean uploadCancelled = false;

    // 是否可以拖动
    private boolean canDrag = false;

    // 禁止输入表情符号
    InputFilter emojiFilter = new InputFilter() {
        // Drops the whole inserted text and shows a toast when it contains an emoji; returning
        // null keeps the input as typed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (StringUtils.containsEmoji(source)) {
                ToastUtils.show(HelpAskActivity.this, "不支持表情符号");
                return "";
            }
            return null;
        }
    };

    // 禁止输入特殊符号
    InputFilter specialCharFilter = new InputFilter() {
        // 清除掉所有特殊字符
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_`~!@#$%^&*()+={}':;,\\\\.<>/?！￥…amp（）—【】‘；：”“’。，、？| ]");

        // The pattern is a negated character class, so any character outside letters, digits, the
        // CJK range and the listed punctuation rejects the entire inserted text, not just that
        // character.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                ToastUtils.show(HelpAskActivity.this, "不支持特殊符号");
                return "";
            }
            return null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_ask;
    }

    @Override
    protected void initView() {
        setTitleBar("意见反馈", true);
        rightText = findViewById(R.id.txt_right);
        rightText.setText("历史意见");

        descEdit = findViewById(R.id.edit_desc);
        descNumText = findViewById(R.id.txt_desc_num);
        submitText = findViewById(R.id.txt_submit);
        delTitleLayout = findViewById(R.id.rLayout_del_title);
        // Hidden until the title has text; the title watcher toggles it as the length crosses
        // zero.
        delTitleLayout.setVisibility(View.GONE);
        titleEdit = findViewById(R.id.edit_title);
        // 添加特殊符号过滤
        titleEdit.setFilters(new InputFilter[]{specialCharFilter,new InputFilter.LengthFilter(15)});
        recyclerView = findViewById(R.id.recyclerview_pic);
        // Four columns, so the add cell wraps to a new row after four items.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        delTitleLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // 输入框实时监听字符数变化
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live length against 500, e.g. 37 typed characters shows 37/500.
                descNumText.setText(String.valueOf(s.length()+"/500"));
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the title is non-empty, e.g. deleting the
                // last character hides it again.
                if (s.length()>0) {
                    delTitleLayout.setVisibility(View.VISIBLE);
                }else {
                    delTitleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The grid must get its adapter here, after initView has found the RecyclerView.
        setupMediaAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_right:
                startActivity(new Intent(HelpAskActivity.this,HelpAskHistoryListActivity.class));
                break;
            case R.id.rLayout_del_title:
                titleEdit.setText("");
                break;
            case R.id.txt_submit:
                // Checks run in order and the first failure stops the submit: empty title or
                // description, then a description under 15 characters after trimming, then no
                // media.
                if (StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || StringUtils.isEmpty(descEdit.getText().toString().trim())) {
                    ToastUtils.show(HelpAskActivity.this,"请填写标题和详情描述");
                    break;
                }
                if (descEdit.getText().toString().trim().length() < 15) {
                    ToastUtils.show(HelpAskActivity.this,"详情描述不少于15字");
                    break;
                }
                // With pictures the add cell sits at the end, so a first entry of type -1 means
                // nothing real has been picked.
                if (StringUtils.isEmpty(mediaList) || mediaList.get(0).getType() == -1) {
                    ToastUtils.show(HelpAskActivity.this,"请上传相关的图片或视频");
                    break;
                }
                NetworkUtils.hideKeyboard(this,v);
                // Starts the upload chain; the loading dialog appears when this first request
                // starts.
                fetchQiniuHost();
                break;
        }
    }

    /** 配置多媒体适配器 */
    private void setupMediaAdapter(){
        // 初始化数据
        mediaList = new ArrayList<>();
        // The list always starts with only the add cell.
        mediaList.add(new HelpMedia(-1,"","",0,false));
        // 初始化适配器
        mediaAdapter = new HelpAskMediaAdapter(this,mediaList);
        recyclerView.setAdapter(mediaAdapter);
        // 设置拖动监听回调
        new ItemTouchHelper(new ItemTouchCallback()).attachToRecyclerView(recyclerView);
        mediaAdapter.setOnItemLongClickListener(new OnRecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // Dragging is armed only when the list has at least three entries and the pressed
                // entry is not the add cell; ItemTouchCallback reads canDrag to allow the drag.
                if (mediaList.size()>=3) {
                    if (mediaList.get(position).getType() != -1) {
                        canDrag = true;
                    }else {
                        LogUtils.debug("加号元素，无法拖动");
                        canDrag = false;
                    }
                }else {
                    LogUtils.debug("不够3个元素，无法拖动");
                    canDrag = false;
                }
            }
        });
        mediaAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                HelpMedia media = mediaList.get(position);
                // Tapping the add cell opens the picker with the count already chosen; the result
                // returns under request code 301 to onActivityResult.
                if (media.getType() == -1) {
                    Intent intent = new Intent(HelpAskActivity.this,HelpMediaListActivity.class);
                    intent.putExtra("selectedNum",mediaAdapter.getChoosedCount());
                    startActivityForResult(intent,301);
                }else {
                    // Any real entry opens a preview of that single media item.
                    Intent intent = new Intent(HelpAskActivity.this,HelpMediaShowActivity.class);
                    intent.putExtra("media",media);
                    startActivity(intent);
                }
            }
        });

        mediaAdapter.setOnItemDeleteListener(new HelpAskMediaAdapter.DeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // 当删除的是图片时，判断加号元素是否存在，不存在就添加进去
                if (mediaList.get(position).getType() ==0) {
                    // Removing a picture may leave no add cell if the list was full, so one is
                    // appended when missing; e.g. four pictures with no add cell become three
                    // pictures plus the add cell.
                    mediaList.remove(position);
                    boolean hasAdd = false;
                    for (HelpMedia media : mediaList) {
                        if (media.getType() == -1) {
                            hasAdd=true;
                            break;
                        }
                    }
                    if (!hasAdd) {
                        mediaList.add(new HelpMedia(-1,"","",0,false));
                    }
                    mediaAdapter.notifyDataSetChanged();
                } else {// 当删除的是视频时，直接清空添加进去的内容，只保留一个加号元素
                    // Deleting a video resets the grid to just the add cell.
                    mediaList.clear();
                    mediaList.add(new HelpMedia(-1,"","",0,false));
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and a missing result intent.
        if (requestCode == 301 && resultCode == RESULT_OK && data!=null){
            List<HelpMedia> selectedMediaList = (List<HelpMedia>) data.getSerializableExtra("mediaList");
            if (StringUtils.isEmpty(selectedMediaList)) {
                return;
            }
            // The type of the first selected item decides the branch, so a selection is treated as
            // all pictures or all video.
            if (selectedMediaList.get(0).getType()==0) {
                // Drops the trailing entry before appending the new pictures so the add cell can
                // be re-added at the end.
                mediaList.remove(mediaList.size()-1);
                mediaList.addAll(selectedMediaList);
                LogUtils.debug("选择的图片\n"+selectedMediaList.toString());
                // Re-adds the add cell only while fewer than four entries remain; e.g. one picture
                // plus two new ones gives three, so the add cell returns as the fourth, while
                // three new ones gives four and no add cell.
                if (mediaList.size()<4) {
                    mediaList.add(new HelpMedia(-1,"","",0,false));
                }
                mediaAdapter.notifyDataSetChanged();
            }else {
                // A video selection replaces everything and leaves no add cell, so no more media
                // can be added until it is deleted.
                mediaList.clear();
                mediaList.addAll(selectedMediaList);
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    /** 获取七牛云host */
    private void fetchQiniuHost(){
        Map<String,String> params = new HashMap<>();
        // Asks the config endpoint for the storage host by a fixed key; the returned data is later
        // used as the prefix of each uploaded file URL.
        params.put("key","polystone.qiniu.host");
        HttpUtils.get(this, "七牛域名", "https://app.service-host.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // 显示进度条
                showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("七牛域名返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskActivity.this, result, false);
                // A failed result and an empty host both stop the chain with the same toast and
                // close the dialog.
                if (resultInfo.isOK()) {
                    String hostName = resultInfo.getData();
                    if (StringUtils.isEmpty(hostName)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
                    } else {
                        fetchQiniuToken(hostName);
                    }
                }else {
                    loadingDialog.dismiss();
                    ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingDialog.dismiss();
                ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
            }
        });
    }

    /** 获取七牛云token */
    private void fetchQiniuToken(String hostName) {
        // Runs only after a host was found; the host is carried through the callback to
        // startUpload.
        HttpUtils.get(this, "获取七牛token", "https://app.service-host.example/merchant/app/qiniu/gettoken", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("获取七牛token返回结果");
                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskActivity.this, result, false);
                if (resultInfo.isOK()) {
                    String token = resultInfo.getData();
                    // An empty token ends the chain the same way as a failed result.
                    if (StringUtils.isEmpty(token)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
                    } else {
                        startUpload(hostName, token);
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // 取消进度条
                loadingDialog.dismiss();
                ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
            }
        });
    }

    /** 开始七牛上传 */
    private void startUpload(String hostName, String token) {
        // Reused across submits; created only the first time.
        if (uploadManager == null) {
            uploadManager = HttpUtils.qiniuUploadManager();
        }
        // Resets the flag so that a dialog cancelled during an earlier run does not abort this
        // upload.
        uploadCancelled = false;
        List<HelpMedia> putList = new ArrayList<>();
        // The add cell is not a file, so only real entries are queued; the copy lets
        // uploadMediaFile consume its own list without changing the grid.
        for (HelpMedia helpMedia : mediaList) {
            if (helpMedia.getType() != -1) {
                putList.add(helpMedia);
            }
        }
        LogUtils.debug("共需上传文件的数量："+putList.size());
        // Starts at index 0 with an empty result list; total stays fixed for the progress text.
        uploadMediaFile(hostName,token,putList,0,putList.size(),new ArrayList<HelpMedialUploadParam>());
    }

    private void uploadMediaFile(final String hostName, final String token, final List<HelpMedia> dataList,
                                 final int index, final int total, final List<HelpMedialUploadParam> uploadParamList) {
        LogUtils.debug("开始上传第"+(index+1)+"个文件--------------------------");
        // Always uploads the head of the list, because each success removes it before the next
        // call; index only numbers the file for logs and progress.
        final HelpMedia helpMedia = dataList.get(0);
        // The storage key is the current time to the millisecond plus the file extension, e.g. 17
        // digits followed by .mp4 for a video file.
        String key = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        key = key + "." + FileUtils.getFileExtension(helpMedia.getPath());
        LogUtils.debug("重命名key:"+key);
        uploadManager.put(helpMedia.getPath(), key , token, new UpCompletionHandler() {
            @Override
            public void complete(String arg0, ResponseInfo arg1, JSONObject arg2) {
                // Success records the URL and moves on; a cancelled upload stops silently because
                // the dialog is already gone; any other error closes the dialog and ends the
                // chain.
                if (arg1.isOK()){
                    LogUtils.debug("上传第"+(index+1)+"个文件成功--------------------------");
                    // Host and returned key are joined with no separator, so any slash must
                    // already be part of the host value.
                    String resourceUrl = hostName + arg2.optString("key");
                    LogUtils.debug("resourceUrl:"+resourceUrl);
                    uploadParamList.add(new HelpMedialUploadParam(helpMedia.getType(),resourceUrl));

                    // Removing the finished file makes the next call pick up the following one;
                    // when the list is empty, all URLs go to submitAnswer in upload order.
                    dataList.remove(0);
                    if (dataList.size()<=0) {
                        LogUtils.debug("文件全部上传完毕 ");
                        LogUtils.debug(uploadParamList.toString());
                        submitAnswer(uploadParamList);
                    }else {
                        uploadMediaFile(hostName,token,dataList,index+1,total,uploadParamList);
                    }
                }else if (arg1.isCancelled()) {
                    // Nothing else to do here: cancelling the dialog already dismissed it and
                    // stopped the HTTP requests.
                    LogUtils.debug("用户取消上传...");
                }else {
                    loadingDialog.dismiss();
                    ToastUtils.show(HelpAskActivity.this, "暂时无法提交");
                    LogUtils.debug("七牛上传失败" + arg1.error);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            // Shows the file number and its percent, e.g. file 2 of 3 at 0.45 gives
            // 正在上传(2/3)...45%.
            public void progress(String key, double percent) {
                LogUtils.debug("当前进度: " + percent);
                loadingDialog.setMessage("正在上传(" + (index+1) + "/" +total + ")..."+NumberUtils.format(percent*100,0)+"%");
            }
        }, new UpCancellationSignal() {
            // The uploader polls this flag, which is how the dialog's cancel reaches the running
            // upload.
            public boolean isCancelled() {
                return uploadCancelled;
            }
        }));
    }

    /** 显示加载进度条 */
    private void showLoading() {
        // The dialog and its cancel listener are built once and reused on later submits.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 185, 90);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HttpUtils.cancelRequests(HelpAskActivity.this);// 取消上传网络请求，还需要取消七牛上传请求
                    // Also stops the current file upload through the cancellation signal.
                    uploadCancelled = true;
                }
            });
        }
        // Resets the text, since a previous run may have left upload progress in it.
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
    }

    /** 提交提问 */
    private void submitAnswer(List<HelpMedialUploadParam> uploadParamList) {
        Map<String,String> params = new HashMap<>();
        // Sends the same trimmed values that passed the checks in onClick.
        params.put("answerTitle",titleEdit.getText().toString().trim());
        params.put("answerDesc",descEdit.getText().toString().trim());
        // The uploaded resources go as a single JSON string holding type and URL pairs.
        params.put("resources", JsonUtils.toJson(uploadParamList));
        HttpUtils.post(this, "创建提问", "https://app.service-host.example/merchant/app/fqa/answer/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Reuses the dialog still open from the upload steps, only changing its text.
                loadingDialog.setMessage("正在提交...");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The dialog closes on every response, whether or not the server accepted the
                // question.
                loadingDialog.dismiss();
                String result = response.body();
                LogUtils.debug("创建提问返回结果："+result);
                ResultInfo resultInfo = HttpUtils.parseResult(HelpAskActivity.this, result, false);
                // On success the screen is replaced by the success page, so going back does not
                // return to the filled form.
                if (resultInfo.isOK()) {
                    Intent intent = new Intent(HelpAskActivity.this,HelpAskSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    ToastUtils.show(HelpAskActivity.this,"抱歉出错了，请重试");
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingDialog.dismiss();
                ToastUtils.show(HelpAskActivity.this,"抱歉出错了，请重试");
            }
        });
    }

    /** 多媒体列表拖动监听回调 */
    private class ItemTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            // Returns the value set by the long-click listener, so only allowed items can be
            // dragged.
            LogUtils.debug("canDrag:"+canDrag);
            return canDrag;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 设置标记的类型
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // Grid layouts get a wider drag direction mask than other layouts; the swipe mask
                // is 0 in both, so onSwiped has nothing to do.
                return makeMovementFlags(15, 0);
            } else {
                return makeMovementFlags(3, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            //得到当拖拽的viewHolder的Position
            int fromPosition = source.getAdapterPosition();
            //拿到当前拖拽到的item的Position
            int toPosition = target.getAdapterPosition();
            // 拖到加号元素上时不交换位置
            if (mediaList.get(toPosition).getType() == -1) {
                // Dropping onto the add cell is reported as handled but changes nothing, so the
                // add cell keeps its place.
                return true;
            }
            // Swaps one neighbour at a time so the items in between shift by one; e.g. moving 0 to
            // 2 swaps 0 with 1, then 1 with 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mediaList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mediaList, i, i - 1);
                }
            }
            // Tells the adapter about the same move just made in mediaList, so view and data stay
            // in the same order.
            mediaAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        /** 当拖拽选中时调用 */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag starts, the held item grows to 1.1 times over 90 ms; clearView shrinks
            // it back.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {//拖拽状态
                AnimatorSet animatorSet=new AnimatorSet();//组合动画
                ObjectAnimator scaleX=ObjectAnimator.ofFloat(viewHolder.itemView,"scaleX",1.0f,1.1f);//属性动画
                ObjectAnimator scaleY=ObjectAnimator.ofFloat(viewHolder.itemView,"scaleY",1.0f,1.1f);//属性动画
                animatorSet.setDuration(90);//动画时间
                animatorSet.setInterpolator(new DecelerateInterpolator());//插入器
                animatorSet.play(scaleX).with(scaleY);//两个动画同时开启
                animatorSet.start();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /** 当拖拽结束的时候，执行恢复动画 */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //恢复原来的状态:缩小动画
            AnimatorSet animatorSet=new AnimatorSet();//组合动画
            // Scales back from 1.1 to normal size, matching the grow animation from
            // onSelectedChanged.
            ObjectAnimator scaleX=ObjectAnimator.ofFloat(viewHolder.itemView,"scaleX",1.1f,1f);//属性动画
            ObjectAnimator scaleY=ObjectAnimator.ofFloat(viewHolder.itemView,"scaleY",1.1f,1f);//属性动画
            animatorSet.setDuration(90);//动画时间
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(scaleX).with(scaleY);//两个动画同时开启
            animatorSet.start();
            // The base class must still run so the helper can reset the view's drag state.
            super.clearView(recyclerView, viewHolder);
        }
    }

}
