/*
 * Builds a chat input bar on top of the XhsEmoticonsKeyBoard base class. It combines a text field
 * with an emoji grid, a horizontal row of function shortcuts and a hold-to-talk voice button. It
 * also carries extra bars for multi-select, muted (prohibit) and read-after-delete modes. The
 * constructor body relies on inflateKeyboardBar having already bound every view inside super(...),
 * and then wires listeners and fills the two RecyclerViews. The int status records which bottom
 * panel is up (0 none, 1 emoji, 2 voice), and onClick and getFuncLayoutVisibility read it.
 * Recording runs from onTouch: a press checks permission and starts AudioRecorder, a 100 ms tick
 * loop updates a popup, and release stops or cancels, reporting through OnRecordListener.
 */
package com.tg.component.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.sj.emoji.DefEmoticons;
import com.sj.emoji.EmojiBean;
import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;
import com.tg.commonlibrary.util.CommonUtil;
import com.tg.component.R;
import com.tg.component.adapter.EmojiImageAdapter;
import com.tg.component.adapter.FunctionAdapter;
import com.tg.component.bean.FunctionBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * Implements OnTouchListener only for the voice button; onClick overrides the base class handler,
 * which every button bound in inflateKeyboardBar reaches through setOnClickListener(this).
 */
public class SimpleEmoticonsKeyBoard extends XhsEmoticonsKeyBoard implements View.OnTouchListener{

    private static final int EMOJI_SPAN_COUNT = 7;  //表情每一行图片个数
    private View apps_layout;
    public final int APPS_HEIGHT = 120;
    //底部应用布局\表情布局
    private int status = 0;
    /**
     * 0. 初始状态，什么都没有显示
     * 1. 显示表情布局
     * 2. 显示语音布局
     */
    private View emoji_voice_root;
    private View voice_layout;
    View fl_chat;
    private View btn_send;
    private EmoticonsEditText et_chat;
    private ViewGroup relayout;
    private RecyclerView emojiRecyclerView;
    private View deleteEmoji;
    private RecyclerView mFuncRecyclerView;
    private MyTextChangedListener myTextChangedListener;
    /**
     * Told when the soft keyboard closes or opens; onSoftPop is also fired when the emoji button
     * opens the panel, so the host reacts the same way in both cases.
     */
    private EmoticonsKey emoticonsKeyListener;
    //语音
    private TextView stateTextView;
    private TextView countDownTextView;
    private ImageView stateImageView;
    private PopupWindow recordingWindow;
    private AudioRecorder recorder;
    /**
     * Wall-clock millis taken in startRecord; tick and stopRecord measure elapsed time against it.
     */
    private long startTime;
    /**
     * Created together with recorder in startRecord and set to null in stopRecord; tick posts its
     * next run on it.
     */
    private Handler handler;
    /**
     * Held in a field so the delayed hide posted after a too-short recording can be removed by
     * startRecord when the next recording begins.
     */
    private final Runnable hideRecordingTask = new Runnable() {
        @Override
        public void run() {
            hideRecording();
        }
    };
    /**
     * True while the finger is outside the cancel zone during a hold; on release it decides
     * between cancelRecord and stopRecord.
     */
    private boolean isToCancel;
    private boolean isRecording;
    /**
     * Set once tick enters the last countDown millis; showRecording reads it to keep the timer in
     * place of the volume image.
     */
    private boolean isCountDown;
    /**
     * Limits in ms: recording stops at 60 s, the countdown covers the last 10 s, and a recording
     * of 1 s or less is reported as too short.
     */
    private final int maxDuration = 60 * 1000;
    private final int countDown = 10 * 1000;
    private final int minDuration = 1000;
    /**
     * Absolute path made by genAudioFile for the current recording and handed to onRecordSuccess.
     */
    private String currentAudioFile;
    private ImageView mMultiShare, mMultiCollect, mMultiDelete;
    private ViewGroup mMultiLayout, readLayout;
    private View mProhibitLayout;

    private OnRecordListener recordListener;
    private OnSendMsg onSendMsg;
    private OnFunctionalListener onFunctionalListener;

    private EmojiImageAdapter emojiAdapter;
    private FunctionAdapter functionAdapter;

    private OnMultiModeListener onMultiModeListener;

    private TextView tvHi, tvReadAfterDelete;

    public SimpleEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base bar's multimedia button is hidden, so the function row reached through the
        // emoji button is the only way to picture, camera and the other actions.
        mBtnMultimedia.setVisibility(GONE);
        // Restores focusability when the field is touched while unfocused; returning false lets
        // EditText still handle the touch for cursor placement and the keyboard.
        et_chat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event1) {
                 if (!et_chat.isFocused()) {
                    et_chat.setFocusable(true);
                    et_chat.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        // Forwards each change to myTextChangedListener and caps the text length after the change.
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(myTextChangedListener!=null){
                    myTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string=s.toString();
                // Each newline is turned into a backslash-n pair, so it counts as two characters
                // against the 1700 limit.
                String content=string.replaceAll("\\n", "\\\\n");
                // Example: 1650 characters with 60 newlines measure 1710, so the escaped text is
                // cut to 1698 and the pairs are turned back into newlines before setText. setText
                // runs this watcher again, but the new text escapes to at most 1698 and is left
                // alone.
                if(content.length()>1700)
                {
                    try{
                        content = content.substring(0,1698);
                        content =content.replaceAll("\\\\n", "\n");
                        et_chat.setText(content);
                    }catch (Exception e){            }
                }
            }
        });
        // Every touch on the voice button goes to onTouch below, which drives the hold-to-talk
        // recording.
        mBtnVoice.setOnTouchListener(this);
        // Both lists use RecyclerViews found in inflateKeyboardBar, which has already run by this
        // point.
        initEmojiRecyclerView();
        initFuncRecyclerView();
    }

    public void setMyTextChangedListener(MyTextChangedListener myTextChangedListener) {
        this.myTextChangedListener = myTextChangedListener;
    }

    private void onInputTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * 初始化表情列表
     */
    private void initEmojiRecyclerView() {
        // Seven columns per row, from EMOJI_SPAN_COUNT.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), EMOJI_SPAN_COUNT);
        emojiRecyclerView.setLayoutManager(gridLayoutManager);
        List<EmojiBean> emojiBeans = new ArrayList<>();
        // The grid shows the emoji library's default set in its array order.
        EmojiBean[] emojis = DefEmoticons.getDefEmojiArray();
        Collections.addAll(emojiBeans, emojis);
        emojiAdapter = new EmojiImageAdapter(getContext(), emojiBeans);
        emojiRecyclerView.setAdapter(emojiAdapter);

        emojiAdapter.setOnItemClick(new EmojiImageAdapter.OnItemClick() {
            @Override
            public void onItemClick(EmojiBean emojiBean) {
                // Focus comes first so the selection read next belongs to this field; the inserted
                // emoji text is then handed to the EmojiFilter added below.
                et_chat.requestFocus();
                int index = et_chat.getSelectionStart();//获取光标所在位置
                Editable edit = et_chat.getText();//获取EditText的文字
                edit.insert(index, emojiBean.emoji);//光标所在位置插入文字
            }
        });

        // Registered on the field so emoji characters typed or inserted are drawn as image spans.
        et_chat.addEmoticonFilter(new EmojiFilter());

    }

    /**
     * 功能弹框列表
     */
    private void initFuncRecyclerView() {
        // Single horizontal row of function shortcuts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFuncRecyclerView.setLayoutManager(layoutManager);
        // Default entries use the two-argument FunctionBean; the click handler below switches on
        // getTag, and initFunction replaces this list with tagged entries.
        List<FunctionBean> list = new ArrayList<>();
        list.add(new FunctionBean(R.drawable.ic_im_voice, "语音"));
        list.add(new FunctionBean(R.drawable.ic_im_picture, "图片"));
        list.add(new FunctionBean(R.drawable.ic_im_camera, "拍照"));
        functionAdapter = new FunctionAdapter(getContext(), list);
        functionAdapter.setOnItemClick(new FunctionAdapter.OnItemClick() {
            @Override
            public void onItemClick(FunctionBean functionBean) {
                // Clicks do nothing until onFunctionalListener is set, including the voice entry,
                // which only switches panels inside this view.
                if (onFunctionalListener != null) {
                    String tag = functionBean.getTag();
                    // Tags are matched to callbacks; a tag with no case is ignored. Only voice,
                    // picture, camera and card appear in initFunction's lists.
                    switch (tag) {
                        case "voice":
                            checkVoiceLayout();
                            break;
                        case "picture":
                            onFunctionalListener.onPicture();
                            break;
                        case "camera":
                            onFunctionalListener.onCamera();
                            break;
                        case "videoCall":
                            onFunctionalListener.onVideoCall();
                            break;
                        case "videoMeet":
                            onFunctionalListener.onVideoMeeting();
                            break;
                        case "file":
                            onFunctionalListener.onFile();
                            break;
                        case "card":
                            onFunctionalListener.onUserCard();
                            break;
                    }
                }
            }
        });
        mFuncRecyclerView.setAdapter(functionAdapter);
    }

    /**
     * Rebuilds the function row for a chat type. Every type gets voice first; group adds picture
     * and camera, friend adds card, picture and camera, and customer or any other value keeps only
     * voice. Example: initFunction("friend") gives voice, card, picture, camera. A null type
     * throws NullPointerException from the string switch.
     */
    public void initFunction(String type) {
        List<FunctionBean> list = new ArrayList<>();
        list.add(new FunctionBean(R.drawable.ic_im_voice, "语音", "voice"));
        switch (type) {
            case "group":
                list.add(new FunctionBean(R.drawable.ic_im_picture, "图片", "picture"));
                list.add(new FunctionBean(R.drawable.ic_im_camera, "拍照", "camera"));
                break;
            case "friend":
                list.add(new FunctionBean(R.drawable.ic_im_file, "名片", "card"));
                list.add(new FunctionBean(R.drawable.ic_im_picture, "图片", "picture"));
                list.add(new FunctionBean(R.drawable.ic_im_camera, "拍照", "camera"));
                break;
            case "customer":
                break;
        }
        // functionAdapter is assigned in the constructor, so the list is applied whenever this is
        // called after construction.
        if (functionAdapter != null) {
            functionAdapter.setList(list);
            functionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择语音
     */
    private void checkVoiceLayout() {
        // Switches the bottom panel to voice and sets status 2, so the next emoji-button press
        // goes through checkEmojiLayout instead of toggling the container.
        emoji_layout.setVisibility(View.GONE);
        voice_layout.setVisibility(View.VISIBLE);
        status = 2;
    }

    /**
     * 选择表情或+号
     */
    private void checkEmojiLayout() {
        // status 1 marks the emoji panel as the one showing.
        emoji_layout.setVisibility(View.VISIBLE);
        voice_layout.setVisibility(View.GONE);
        status = 1;
    }

    /**
     * Bound in inflateKeyboardBar; shared by the panel switches, onClick, onFuncChange and reset.
     */
    private View emoji_layout;


    /**
     * Reports GONE whenever status is 0, even if the base container mLyKvml is visible; otherwise
     * returns that container's own visibility.
     */
    public int getFuncLayoutVisibility() {
        int visibility = View.GONE;
        if (mLyKvml != null && status > 0) {
            visibility = mLyKvml.getVisibility();
        }
        return visibility;
    }


    /**
     * Overridden with an empty body, so the base class's edit-view setup does not run; et_chat is
     * configured in the constructor instead.
     */
    @Override
    protected void initEditView() {

    }


    public EditText getEditText() {
        return et_chat;
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setEmoticonsKey(EmoticonsKey emoticonsKey){
        this.emoticonsKeyListener=emoticonsKey;
    }

    public void setOnSendMsg(OnSendMsg onSendMsg) {
        this.onSendMsg = onSendMsg;
    }

    /**
     * Callbacks fired from OnSoftClose and OnSoftPop; onSoftPop also fires from the emoji button.
     */
    public interface EmoticonsKey{
        void onSoftClose();
        void onSoftPop();
    }

    /**
     * Inflates the custom bar into this view and caches every child the class uses; later methods
     * assume these fields are set. Send, delete, the three multi-select icons and the two
     * read-layout labels all route their clicks to onClick.
     */
    @Override
    protected void inflateKeyboardBar(){
        mInflater.inflate(R.layout.view_keyboard_userdef, this);
        apps_layout = findViewById(R.id.apps_layout);
        emoji_layout = findViewById(R.id.emoji_layout);
        voice_layout = findViewById(R.id.voice_layout);
        emoji_voice_root = findViewById(R.id.emoji_voice_root);
        fl_chat = findViewById(R.id.fl_chat);
        btn_send = findViewById(R.id.btn_send);
        et_chat = findViewById(R.id.et_chat);
        relayout = findViewById(R.id.relayout);
        emojiRecyclerView = findViewById(R.id.emojiRecyclerView);
        deleteEmoji = findViewById(R.id.deleteEmoji);
        mFuncRecyclerView = findViewById(R.id.funcRecyclerView);
        mMultiLayout = findViewById(R.id.multi_layout);
        mMultiShare = findViewById(R.id.multi_iv_share);
        mMultiCollect = findViewById(R.id.multi_iv_collect);
        mMultiDelete = findViewById(R.id.multi_iv_delete);
        mProhibitLayout = findViewById(R.id.tv_prohibit);
        readLayout = findViewById(R.id.top_function);
        tvHi = findViewById(R.id.tv_hi);
        tvReadAfterDelete = findViewById(R.id.tv_read_after_delete);
        btn_send.setOnClickListener(this);
        deleteEmoji.setOnClickListener(this);
        mMultiShare.setOnClickListener(this);
        mMultiCollect.setOnClickListener(this);
        mMultiDelete.setOnClickListener(this);
        tvHi.setOnClickListener(this);
        tvReadAfterDelete.setOnClickListener(this);
    }

    /**
     * Supplies the function panel view to the base class; it is inflated with a null parent, so it
     * is attached to no parent here.
     */
    @Override
    protected View inflateFunc() {
        return  mInflater.inflate(R.layout.view_func_emoticon_userdef, null);
    }

    /**
     * 隐藏表情布局+增加布局的状态
     */
    @Override
    public void reset() {
        // The keyboard is closed and status cleared at once, while the panels are hidden 100 ms
        // later through a new Handler on the current thread.
        EmoticonsKeyboardUtils.closeSoftKeyboard(mEtChat);
        status = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLyKvml.hideAllFuncView();
                mBtnFace.setImageResource(R.drawable.icon_sticker_s);
                apps_layout.setVisibility(GONE);
                emoji_layout.setVisibility(GONE);
            }
        }, 100);
    }

    public void getKeboradH() {

    }


    /**
     * 切换表情回调
     */
    @Override
    public void onFuncChange(int s) {
        // Called by the base class when the function panel changes. status becomes 1 only when the
        // emoji type is reported and emoji_layout is on screen, otherwise 0; both branches set the
        // same icon.
        if (FUNC_TYPE_EMOTION == s && emoji_layout.isShown()) {
            mBtnFace.setImageResource(R.drawable.icon_sticker_s);
            mEtChat.requestFocus();
            Log.e("====", "显示表情");
            status = 1;
        } else {
            mBtnFace.setImageResource(R.drawable.icon_sticker_s);
            Log.e("====", "隐藏表情");
            status = 0;
        }

    }

    private static final String TAG = "SimpleEmoticonsKeyBoard===";


    /**
     * 键盘关闭回调
     */
    @Override
    public void OnSoftClose() {
        // The base class handles the close first, then the host is notified.
        super.OnSoftClose();
        Log.i(TAG, "软键盘关闭====");
        if(emoticonsKeyListener!=null){
            emoticonsKeyListener.onSoftClose();
        }
    }

    /**
     * 键盘弹出回调
     */
    @Override
    public void OnSoftPop(int height) {
        // The base class receives the keyboard height first; the host is notified without it.
        super.OnSoftPop(height);
        Log.i(TAG, "软键盘显示====");
        if(emoticonsKeyListener!=null){
            emoticonsKeyListener.onSoftPop();
        }
    }

    @Override
    protected void showText() {
        // Text mode: the field and emoji button are visible and the hold-to-talk button is hidden.
        mEtChat.setVisibility(VISIBLE);
        mBtnFace.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
    }

    @Override
    protected void showVoice() {
        // Voice mode hides the field and calls reset, which closes the keyboard and hides the
        // emoji and app panels.
        mEtChat.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
        reset();
    }

    @Override
    protected void checkVoice() {
        // The keyboard icon shows while the voice button is visible (tap to go back to text), and
        // the mic icon otherwise.
        if(mBtnVoice.isShown()){
            mBtnVoiceOrText.setImageResource(R.drawable.icon_keyboard_s);
        }
        else{
            mBtnVoiceOrText.setImageResource(R.drawable.ic_baseline_mic_24);
        }
    }

    /**
     * One click handler for the base class buttons and the custom ones, matched by view id; only
     * the face branch returns early.
     */
    @Override
    public void onClick(View v) {
        //文字与音频切换
        if(v.getId() == R.id.btn_voice_or_text)
        {
            // A visible field means text mode, so this tap switches to voice; otherwise it returns
            // to text and opens the soft keyboard.
            if(mEtChat.isShown()){
                mBtnVoiceOrText.setImageResource(R.drawable.icon_keyboard_s);
                showVoice();
            }else{
                showText();
                mBtnVoiceOrText.setImageResource(R.drawable.ic_baseline_mic_24);
                EmoticonsKeyboardUtils.openSoftKeyboard(mEtChat);
            }
        }
        //这个表情作为键盘的一部分，点击时，改变状态为显示表情布局
        else if(v.getId() == R.id.btn_face){

            Log.e("========", "点击切换表情id：" + com.keyboard.view.R.id.btn_face);
            // With status 0 or 1 the emoji panel is shown and the base container is toggled; with
            // status 2 (voice panel up) it only swaps back to the emoji panel without toggling.
            switch (status){
                case 0:
                case 1:
                    emoji_voice_root.setVisibility(View.VISIBLE);
                    voice_layout.setVisibility(View.GONE);
                    emoji_layout.setVisibility(View.VISIBLE);
                    apps_layout.setVisibility(View.VISIBLE);
                    this.toggleFuncView();
                    if(emoticonsKeyListener!=null){
                        emoticonsKeyListener.onSoftPop();
                    }
                    break;
                case 2:
                    checkEmojiLayout();
                    break;
            }
            return;
        }

        else if(v.getId() == R.id.btn_multimedia){
            Log.e("========", "点击切+号id：" + com.keyboard.view.R.id.btn_multimedia);
            // Uses the base class's toggleFuncView(int) overload rather than the private
            // no-argument one below.
            this.toggleFuncView(FUNC_TYPE_EMOTION);
        }
        else if(v.getId() == btn_send.getId()){
            sendTextMsg();
        }
        else if(v.getId() == deleteEmoji.getId()){
            // 设置参数，创建一个Key按下事件
            int keyCode = KeyEvent.KEYCODE_DEL;  // 或KeyEvent.KEYCODE_ENTER、KeyEvent.KEYCODE_0等
            // Backspace is simulated as a down/up pair sent straight to et_chat, so the character
            // before the cursor is removed as a hardware delete key would remove it.
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            // 模拟Key抬起事件
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            et_chat.onKeyDown(keyCode, keyEventDown);
            et_chat.onKeyUp(keyCode,keyEventUp);
        }
        else if (v.getId() == mMultiShare.getId()) {
            if (onMultiModeListener != null) {
                onMultiModeListener.onShare();
            }
        }
        else if (v.getId() == mMultiCollect.getId()) {
            if (onMultiModeListener != null) {
                onMultiModeListener.onCollect();
            }
        }
        else if (v.getId() == mMultiDelete.getId()) {
            if (onMultiModeListener != null) {
                onMultiModeListener.onDelete();
            }
        }
        else if (v.getId() == tvHi.getId()) {
            if (onFunctionalListener != null) {
                onFunctionalListener.onHi();
            }
        }
        else if (v.getId() == tvReadAfterDelete.getId()) {
            if (onFunctionalListener != null) {
                onFunctionalListener.onReadAfterDelete();
            }
        }


    }


    /**
     * Forwards to mLyKvml with the emoji type, whether the soft keyboard is currently up, and the
     * edit field.
     */
    private void toggleFuncView() {
        mLyKvml.toggleFuncView(FUNC_TYPE_EMOTION, isSoftKeyboardPop(), mEtChat);
    }

    /**
     * 设置会话页面多选模式
     * @param isMulti 是否是多选模式
     */
    public void setMultiMode(boolean isMulti) {
        // Entering multi-select shows its bar and calls reset; leaving only hides the bar. Nothing
        // happens if the layout was not found.
        if (mMultiLayout != null) {
            if (isMulti) {
                mMultiLayout.setVisibility(VISIBLE);
                reset();
            } else {
                mMultiLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Public flag set by setProhibitModel; it keeps its old value when mProhibitLayout is null.
     */
    public boolean isProhibitModel=false;
    /**
     * 设置禁言模式
     * @param isProhibit 是否是禁言模式
     */
    public void  setProhibitModel(boolean isProhibit) {
        if (mProhibitLayout != null) {
            // Muting shows the notice and calls reset to close the keyboard and panels; unmuting
            // only hides the notice.
            if (isProhibit) {
                mProhibitLayout.setVisibility(VISIBLE);
                isProhibitModel=true;
                reset();
            } else {
                mProhibitLayout.setVisibility(GONE);
                isProhibitModel=false;
            }
        }
    }

    public boolean isProhibitModel() {
        return isProhibitModel;
    }

    private void sendTextMsg() {
        // Empty text sends nothing. The field is cleared only after a listener received the text,
        // so without onSendMsg the text stays.
        if (!TextUtils.isEmpty(et_chat.getText().toString())){
            if(onSendMsg!=null){
                onSendMsg.sendMsg(et_chat.getText().toString());
                et_chat.setText("");
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the voice button is handled, but true is returned for every view, so the whole
        // gesture is consumed.
        if (view == mBtnVoice) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press starts recording at once only when permission already allows it (see
                    // checkPermission).
                    checkPermission();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel, a finger that ended outside the zone drops the
                    // recording; otherwise an active recording is stopped and its length checked.
                    if (isToCancel) {
                        cancelRecord();
                    } else {
                        if (isRecording) {
                            stopRecord();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move re-tests the zone, so sliding back inside clears the cancel tip
                    // again.
                    if (isCancelled(view, motionEvent)) {
                        if(recordListener!=null){
                            recordListener.onRecordStateChanged(RecordState.TO_CANCEL);
                        }
                        showCancelTip();
                        isToCancel = true;
                    } else {
                        // hideCancelTip reads isToCancel before it is cleared, so the popup is
                        // redrawn only on the move that re-enters the zone.
                        hideCancelTip();
                        isToCancel = false;
                    }
                    break;
            }
        }
        return true;
    }

    private void stopRecord() {
        // The guard turns a second stop, such as a release after timeout already stopped, into a
        // no-op.
        if (!isRecording) {
            return;
        }
        if (recorder != null) {
            recorder.stopRecord();
        }
        if (this.recordListener != null) {
            // Example: release after 3450 ms gives d = 3450 > 1000, reported as 3 s by integer
            // division. At 900 ms the too-short tip shows and the popup hides a second later.
            long d = System.currentTimeMillis() - startTime;
            if (d > minDuration) {
                recordListener.onRecordSuccess(currentAudioFile, (int) d / 1000);
                hideRecording();
            } else {
                showTooShortTip();
                postDelayed(hideRecordingTask, 1000);
            }
        } else {
            // Without a listener nothing is reported, and the popup is hidden right away.
            hideRecording();
        }
        isToCancel = false;
        isRecording = false;
        // Dropping recorder and handler makes the next startRecord create fresh ones; a tick
        // already posted sees isRecording false and ends the loop.
        recorder = null;
        handler = null;

    }

    private void showTooShortTip() {
        // Switches the popup to the warning image and the too-short text for the second before it
        // hides.
        stateImageView.setImageResource(R.drawable.ic_volume_wraning);
        stateTextView.setText(R.string.voice_short);
    }

    /**
     * Stops the recorder, reports the fixed reason "user canceled" and hides the popup. Unlike
     * stopRecord it keeps recorder and handler, and it has no isRecording guard, so the failure
     * callback fires on every call.
     */
    private void cancelRecord() {
        if (recorder != null) {
            recorder.stopRecord();
        }
        if (recordListener != null) {
            recordListener.onRecordFail("user canceled");
        }
        hideRecording();
        isToCancel = false;
        isRecording = false;
    }

    private void hideCancelTip() {
        // Acts only when leaving the cancel state, restoring the recording look through
        // showRecording.
        if (!isToCancel) {
            return;
        }

        showRecording();
    }

    private void showCancelTip() {
        // Without a popup there are no state views to change.
        if (recordingWindow == null) {
            return;
        }
        countDownTextView.setVisibility(GONE);
        stateImageView.setVisibility(View.VISIBLE);
        stateImageView.setImageResource(R.drawable.ic_volume_cancel);
        stateTextView.setVisibility(View.VISIBLE);
        stateTextView.setText(R.string.voice_cancel);
        stateTextView.setBackgroundResource(R.drawable.corner_voice_style);
    }

    /**
     * Cancel zone: anywhere left or right of the button's screen bounds, or more than 40 px above
     * its top; positions below the button never count. Example: top at y 1800, finger at raw y
     * 1750, and 1750 < 1760, so it is cancelled.
     */
    private boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    private void checkPermission() {
        // Runtime permission checks apply from API 23; older versions record straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            // Only ps[0], the record-audio permission, is checked and requested.
            if (ContextCompat.checkSelfPermission(getContext(),
                    ps[0])
                    == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            }
            else {
                // When the permission is missing, this press does not start recording; the
                // permission library asks the user instead.
                XXPermissions.with(getContext())
                .permission(ps[0])
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        cancelRecord();
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // The settings dialog is shown only when never is true; a plain denial
                        // does nothing further.
                        if (never) {
                            cancelRecord();
                            showAudioDialog();
                        }
                    }
                });
            }
        } else {
            startRecord();
        }
    }

    private final String[] ps = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AlertDialog mAlertDialog = null;

    private void showAudioDialog() {
        // A new dialog is built unless one is already showing, so repeated presses do not stack
        // dialogs.
        if(mAlertDialog == null || !mAlertDialog.isShowing()){
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("录音权限被禁用，请前往权限管理设置录音权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Opens the app's settings page through the shared utility so the user
                            // can grant the permission there.
                            CommonUtil.gotoSettingPage(getContext());
                        }
                    }).show();
        }
    }

    private void startRecord() {

        // Set first so tick and stopRecord see an active recording.
        isRecording = true;
        // Drops a pending hide left by an earlier too-short recording.
        removeCallbacks(hideRecordingTask);

        // recorder and handler are created together and both cleared by stopRecord, so a missing
        // recorder also means a missing handler.
        if (recorder == null) {
            recorder = new AudioRecorder(getContext());
            handler = new Handler();
        }
        // A new file path is made for each recording.
        currentAudioFile = genAudioFile();
        recorder.startRecord(currentAudioFile);
        if(recordListener!=null){
            recordListener.onRecordStateChanged(RecordState.START);
        }
        startTime = System.currentTimeMillis();
        showRecording();
        // Starts the 100 ms polling loop that drives volume, countdown and timeout.
        tick();
    }

    private void timeout() {
        // Reached from tick once maxDuration has passed; it ends the recording the same way a
        // release does.
        stopRecord();
    }

    private void updateVolume() {
        if (isToCancel) {
            return;
        }
        if (recorder != null) {
            // Amplitude is scaled by 8/32768 to a level: 10000 gives 80000/32768 = 2 and picks
            // ic_volume_3; level 7 or higher falls to the default image.
            int vol = recorder.getMaxAmplitude() * 8 / 32768;
            switch (vol) {
                case 0:
                    stateImageView.setImageResource(R.drawable.ic_volume_1);
                    break;
                case 1:
                    stateImageView.setImageResource(R.drawable.ic_volume_2);
                    break;
                case 2:
                    stateImageView.setImageResource(R.drawable.ic_volume_3);
                    break;
                case 3:
                    stateImageView.setImageResource(R.drawable.ic_volume_4);
                    break;
                case 4:
                    stateImageView.setImageResource(R.drawable.ic_volume_5);
                    break;
                case 5:
                    stateImageView.setImageResource(R.drawable.ic_volume_6);
                    break;
                case 6:
                    stateImageView.setImageResource(R.drawable.ic_volume_7);
                    break;
                default:
                    stateImageView.setImageResource(R.drawable.ic_volume_8);
                    break;

            }
        }
    }

    private void tick() {
        // Ends the loop once stopRecord or cancelRecord has cleared the flag.
        if (!isRecording) {
            return;
        }
        long d = System.currentTimeMillis();

        if (d - startTime > maxDuration) {
            timeout();
            return;
        }
        // In the last 10 s, 52300 ms elapsed gives (60000 - 52300) / 1000 = 7; the value is
        // clamped to at least 1, so the final second shows 1, not 0.
        if (d - startTime > maxDuration - countDown) {
            isCountDown = true;
            int time = (int) (maxDuration - (d - startTime)) / 1000;
            time = time > 1 ? time : 1;
            showCountDown(time);

            // TO_TIMEOUT is sent on every tick in this window, about ten times per second.
            if(recordListener!=null){
                recordListener.onRecordStateChanged(RecordState.TO_TIMEOUT);
            }

        } else {
            updateVolume();
        }
        // Reschedules itself every 100 ms on handler while recording continues.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 100);
    }

    private void showCountDown(int time) {
        // The countdown is not drawn while the cancel tip is up; showRecording restores it later
        // from isCountDown.
        if (isToCancel) {
            return;
        }
        stateImageView.setVisibility(GONE);
        stateTextView.setVisibility(View.VISIBLE);
        stateTextView.setText(R.string.voice_rec);
        stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);
        countDownTextView.setText(String.format("%s", time));
        countDownTextView.setVisibility(View.VISIBLE);
    }

    private void showRecording() {

        // The popup and its views are built lazily and discarded by hideRecording, so the state
        // views are null whenever no popup exists.
        if (recordingWindow == null) {

            View view = View.inflate(getContext(), R.layout.audio_popup_wi_vo, null);

            stateImageView = view.findViewById(R.id.rc_audio_state_image);
            stateTextView = view.findViewById(R.id.rc_audio_state_text);
            countDownTextView = view.findViewById(R.id.rc_audio_timer);

            // MATCH_PARENT, so the popup fills the window. Because it is not focusable,
            // touch tracking stays with the voice button.
            recordingWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recordingWindow.setFocusable(false);
            recordingWindow.setOutsideTouchable(false);
            recordingWindow.setTouchable(true);
        }
        recordingWindow.showAtLocation(this, Gravity.CENTER, 0,0);

        // Keeps the timer visible if the countdown has begun, such as when the finger returns from
        // the cancel zone in the last 10 s.
        if (isCountDown) {
            countDownTextView.setVisibility(View.VISIBLE);
            stateImageView.setVisibility(GONE);
        } else {
            stateImageView.setVisibility(View.VISIBLE);
            stateImageView.setImageResource(R.drawable.ic_volume_1);
            countDownTextView.setVisibility(GONE);
        }
        stateTextView.setVisibility(View.VISIBLE);
        stateTextView.setText(R.string.voice_rec);
        stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);

    }

    /**
     * Dismisses and forgets the popup and resets the countdown and cancel flags; it leaves
     * isRecording and the recorder untouched.
     */
    private void hideRecording() {
        if (recordingWindow == null) {
            return;
        }

        recordingWindow.dismiss();
        recordingWindow = null;
        stateImageView = null;
        stateTextView = null;
        countDownTextView = null;
        isCountDown = false;
        isToCancel = false;
    }

    private String genAudioFile() {
        // Files go in an audio folder under the app's private files directory, named by the
        // current millis with an .mp4 extension.
        File dir = new File(getContext().getFilesDir(), "audio");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File file = new File(dir, System.currentTimeMillis() + ".mp4");
        return file.getAbsolutePath();
    }

    /**
     * Receives clicks on the share, collect and delete icons in the multi-select bar.
     */
    public interface OnMultiModeListener {
        void onShare();

        void onCollect();

        void onDelete();
    }

    /**
     * States sent through onRecordStateChanged: START from startRecord, TO_CANCEL on each move
     * outside the zone, TO_TIMEOUT on each tick in the countdown window.
     */
    public enum RecordState {
        START,//开启录音
        RECORDING,//正在录音
        TO_CANCEL,//待取消录音
        TO_TIMEOUT//即将到达录音时长限制
    }

    /**
     * duration is in whole seconds, truncated; cancelRecord passes "user canceled" to
     * onRecordFail.
     */
    public interface OnRecordListener {
        //录音结束,返回音频文件生成路径，和音频时长
        void onRecordSuccess(String audioUrl, int duration);

        //录音失败
        void onRecordFail(String reason);
        void onRecordStateChanged(RecordState state);
    }

    /**
     * Receives the raw field text; the field is cleared after the call returns.
     */
    public interface OnSendMsg{
        void sendMsg(String msg);
    }

    public void setOnFunctionalListener(OnFunctionalListener onFunctionalListener) {
        this.onFunctionalListener = onFunctionalListener;
    }

    public void setOnMultiModeListener(OnMultiModeListener onMultiModeListener) {
        this.onMultiModeListener = onMultiModeListener;
    }

    /**
     * Picture, camera, video call, meeting, file and card come from the function row by tag; hi
     * and read-after-delete come from the two labels in the read layout.
     */
    public interface OnFunctionalListener {
        void onPicture();

        void onCamera();

        void onVideoCall();

        void onVideoMeeting();

        void onFile();

        void onUserCard();

        void onHi();

        void onReadAfterDelete();
    }


    /**
     * Replaces emoji characters in the edited range with EmojiSpan images taken from drawables
     * named after each emoji's code point.
     */
    private class EmojiFilter extends EmoticonFilter {
        /**
         * -1 until the first filter call, then caches the field's font height so each emoji is
         * drawn at line height.
         */
        private int emojiSize = -1;

        @Override
        public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
            // A start at or past the end leaves nothing new to scan, as after deleting the last
            // character.
            if (start >= text.toString().length()) {
                return;
            }
            emojiSize = emojiSize == -1 ? EmoticonsKeyboardUtils.getFontHeight(editText) : emojiSize;
            //需要加载的文本数量缩减
            clearSpan(editText.getText(), start, text.toString().length());

            // Only the text from start onward is matched, so each match offset is shifted by start
            // when its span is set. Old spans in that range were removed just before, so filtering
            // again does not stack spans.
            Matcher m = EmojiDisplay.getMatcher(text.toString().substring(start, text.toString().length()));
            if (m != null) {
                while (m.find()) {
                    String emoji = m.group();
                    // The drawable name comes from the first code point in hex, so U+1F600 becomes
                    // "emoji_0x1f600".
                    String hexStr = Integer.toHexString(Character.codePointAt(emoji, 0));
                    Drawable drawable = null;
                    try {
                        drawable = getDrawable(editText.getContext(), "emoji_0x" + hexStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (drawable != null) {
                        int width = 0;
                        int height = 0;
                        if (emojiSize == -1) {
                            width = drawable.getIntrinsicHeight();
                            height = drawable.getIntrinsicWidth();
                        } else {
                            // Square bounds at the cached font height.
                            width = emojiSize;
                            height = emojiSize;
                        }
                        drawable.setBounds(0, 0, width, height);
                        EmojiSpan imageSpan = new EmojiSpan(drawable);
                        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the span's start fall
                        // inside it, while text typed right after it stays outside.
                        editText.getText().setSpan(imageSpan, m.start() + start, m.end() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        private void clearSpan(Spannable e, int start, int end) {
            // An empty range has no spans to remove.
            if (start == end) {
                return;
            }
            //先清除该区间内旧的span
            EmojiSpan[] oldSpans = e.getSpans(start, end, EmojiSpan.class);
            for (int i = 0; i < oldSpans.length; i++) {
                e.removeSpan(oldSpans[i]);
            }
        }
    }

    //控制已读时间
    private int mReadAfterTime = 0;

    public ViewGroup getInputLayout() {
        return relayout;
    }

    public ViewGroup getReadLayout() {
        return readLayout;
    }

    /**
     * time is in seconds. 0 or less hides the read layout; below 60 it shows seconds, so 45 gives
     * "45s", and otherwise whole minutes, so 150 gives "2m". The value is stored even when the
     * layout is hidden, and nothing happens if the label was not found.
     */
    public void setReadLayoutTime(int time) {
        if (tvReadAfterDelete != null) {
            mReadAfterTime = time;
            readLayout.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
            String desc = "";
            if (time < 60) {
                desc = time + "s";
            }
            else {
                desc = (time / 60) + "m";
            }
            tvReadAfterDelete.setText(desc + "阅后即焚");
        }
    }

    public int getReadAfterTime() {
        return mReadAfterTime;
    }

    /**
     * Receives each onTextChanged from et_chat's watcher, before the length cap in
     * afterTextChanged runs.
     */
    public interface MyTextChangedListener  {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

}
