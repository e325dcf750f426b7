// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.XhsEmoticonsKeyBoard): a chat input row (voice/text toggle,
// emoticon field, voice button, face and multimedia buttons, send button) over the function panel, and
// watching the soft keyboard. Subclasses may inflate their own bar holding views with the same ids.
package sj.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.keyboard.view.R;
import com.sj.emoji.DefEmoticons;
import com.sj.emoji.EmojiBean;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * Extends RelativeLayout here. The library's keyboard extends AutoHeightLayout, whose keyboard
 * watch is replaced here by watchSoftKeyboard.
 */
public class XhsEmoticonsKeyBoard extends RelativeLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener {

    public static final int FUNC_TYPE_EMOTION = -1;

    protected LayoutInflater mInflater;
    protected ImageView mBtnVoiceOrText;
    protected View mBtnVoice;
    protected EmoticonsEditText mEtChat;
    protected ImageView mBtnFace;
    protected View mRlInput;
    protected ImageView mBtnMultimedia;
    protected View mBtnSend;
    protected FuncLayout mLyKvml;

    private boolean mSoftKeyboardPop;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        inflateKeyboardBar();
        initView();
        initFuncView();
        getViewTreeObserver().addOnGlobalLayoutListener(this::watchSoftKeyboard);
    }

    /** Builds the input row and the function panel under it. */
    protected void inflateKeyboardBar() {
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setId(generateViewId());
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.addView(icon(R.id.btn_voice_or_text, android.R.drawable.ic_btn_speak_now));
        RelativeLayout input = new RelativeLayout(context);
        input.setId(R.id.rl_input);
        EmoticonsEditText et = new EmoticonsEditText(context);
        et.setId(R.id.et_chat);
        input.addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button voice = new Button(context);
        voice.setId(R.id.btn_voice);
        voice.setText("按住 说话");
        voice.setVisibility(GONE);
        bar.addView(voice, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(icon(R.id.btn_face, android.R.drawable.btn_star_big_off));
        bar.addView(icon(R.id.btn_multimedia, android.R.drawable.ic_input_add));
        Button send = new Button(context);
        send.setId(R.id.btn_send);
        send.setText("发送");
        send.setVisibility(GONE);
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FuncLayout func = new FuncLayout(context);
        func.setId(R.id.ly_kvml);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, bar.getId());
        addView(func, lp);
    }

    private ImageView icon(int id, int drawable) {
        ImageView view = new ImageView(getContext());
        view.setId(id);
        view.setImageResource(drawable);
        return view;
    }

    protected void initView() {
        mBtnVoiceOrText = findViewById(R.id.btn_voice_or_text);
        mBtnVoice = findViewById(R.id.btn_voice);
        mEtChat = findViewById(R.id.et_chat);
        mBtnFace = findViewById(R.id.btn_face);
        mRlInput = findViewById(R.id.rl_input);
        if (mRlInput == null) {
            mRlInput = mEtChat;
        }
        mBtnMultimedia = findViewById(R.id.btn_multimedia);
        mBtnSend = findViewById(R.id.btn_send);
        mLyKvml = findViewById(R.id.ly_kvml);
        mBtnVoiceOrText.setOnClickListener(this);
        mBtnFace.setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
    }

    protected void initFuncView() {
        mLyKvml.addFuncView(FUNC_TYPE_EMOTION, inflateFunc());
        mLyKvml.setOnFuncChangeListener(this);
        initEditView();
    }

    /** The emoticon page: the default emoji; a tap inserts one at the cursor. */
    protected View inflateFunc() {
        final EmojiBean[] emoji = DefEmoticons.getDefEmojiArray();
        String[] texts = new String[emoji.length];
        for (int i = 0; i < emoji.length; i++) {
            texts[i] = emoji[i].emoji;
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        grid.setOnItemClickListener((parent, view, position, id) ->
                mEtChat.getText().insert(Math.max(mEtChat.getSelectionStart(), 0), texts[position]));
        return grid;
    }

    /** The send button takes the place of the multimedia button while there is text. */
    protected void initEditView() {
        mEtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                mBtnSend.setVisibility(empty ? GONE : VISIBLE);
                mBtnMultimedia.setVisibility(empty ? VISIBLE : GONE);
            }
        });
    }

    /** Closes the soft keyboard and the function panel. */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        mLyKvml.hideAllFuncView();
    }

    protected void showText() {
        mRlInput.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
    }

    protected void showVoice() {
        mRlInput.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
        reset();
    }

    /** The toggle shows the keyboard icon while the voice button is up, the voice icon otherwise. */
    protected void checkVoice() {
        mBtnVoiceOrText.setImageResource(mBtnVoice.isShown()
                ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_btn_speak_now);
    }

    protected void toggleFuncView(int key) {
        showText();
        mLyKvml.toggleFuncView(key, isSoftKeyboardPop(), mEtChat);
    }

    @Override
    public void onFuncChange(int key) {
        checkVoice();
    }

    public boolean isSoftKeyboardPop() {
        return mSoftKeyboardPop;
    }

    /** The soft keyboard came up: it takes the place of the function panel. */
    public void OnSoftPop(int height) {
        mLyKvml.hideAllFuncView();
        onFuncChange(FuncLayout.DEF_KEY);
    }

    public void OnSoftClose() {
        onFuncChange(mLyKvml.getCurrentFuncKey());
    }

    private void watchSoftKeyboard() {
        View root = getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int hidden = root.getHeight() - visible.bottom;
        boolean pop = root.getHeight() > 0 && hidden > root.getHeight() / 4;
        if (pop != mSoftKeyboardPop) {
            mSoftKeyboardPop = pop;
            if (pop) {
                OnSoftPop(hidden);
            } else {
                OnSoftClose();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_voice_or_text) {
            if (mRlInput.isShown()) {
                showVoice();
            } else {
                showText();
                EmoticonsKeyboardUtils.openSoftKeyboard(mEtChat);
            }
            checkVoice();
        } else if (id == R.id.btn_face || id == R.id.btn_multimedia) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        }
    }
}
