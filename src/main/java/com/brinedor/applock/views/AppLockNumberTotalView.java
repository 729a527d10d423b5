/*
 * Runs a 4-digit number pad lock. Each key appends the digit it shows to the entry, and the fourth
 * digit clears the entry and hands the code to either setting or verifying. Setting keeps the
 * first entry and reports the encrypted code only when the second entry matches. Verifying
 * compares the encrypted entry with the stored form and counts failures in a row. Results and
 * prompts go out through NumberLockListener, and subclasses see each key through onKeyPressed.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.locker.LockerKeyStore;
import com.brinedor.locker.Utils.EncryptUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Number pad lock. A code is 4 digits. Without a stored password it sets one (entered twice);
 * after setValidatePassWord(non-empty) it checks entries against the stored form.
 */
public class AppLockNumberTotalView extends FrameLayout {

    public interface NumberLockListener {
        void onVerifyResult(boolean success);

        /** The stored form: the code encrypted with the password key, spaces and newlines removed. */
        void onPasswordSet(String password);

        /** Every third wrong entry in a row. */
        void onTooManyFailures();

        /** Text for the prompt (enter again, not the same, wrong password). */
        default void onTipsChanged(String tips) {
        }

        /** The digits entered so far, after every key. */
        default void onPasswordChanged(String input) {
        }
    }

    public static final int CODE_LENGTH = 4;

    /**
     * Index i is the key position, not the digit; keyDigits gives the digit each position shows.
     */
    private static final int[] KEY_IDS = {
            R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9
    };

    protected NumberLockListener listener;
    protected TextView inputText;
    protected Button[] keys = new Button[10];
    /** keyDigits[i] is the digit shown on key_i (shuffled when RANDOM_KEYBOARD is on). */
    protected int[] keyDigits = new int[10];
    protected Button deleteKey;

    /**
     * Digits typed for the current code; it never grows past CODE_LENGTH.
     */
    private final StringBuilder input = new StringBuilder();
    /**
     * True until setValidatePassWord gets a non-empty value; nothing in this class sets it back to
     * true.
     */
    private boolean settingMode = true;
    private String validatePassword = "";
    /**
     * First of the two setting entries; null while a first entry is awaited.
     */
    private String firstCode = null;
    /**
     * Wrong verify entries in a row; reset by a success and after each third failure.
     */
    private int errorCount = 0;
    /**
     * Read once from ClickPasswordVibrate when the view is built.
     */
    private boolean vibrate = true;

    public AppLockNumberTotalView(Context context) {
        super(context);
        initViews();
    }

    public AppLockNumberTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_app_lock_number, this, true);
        inputText = (TextView) findViewById(R.id.txt_input);
        deleteKey = (Button) findViewById(R.id.key_delete);

        List<Integer> digits = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            digits.add(i);
        }
        // With the shuffle, the digits land on random key positions; without it, key_i shows i.
        if (PrefsHelper.getBoolean(AppConstants.randomKeyboard, false)) {
            Collections.shuffle(digits);
        }
        vibrate = PrefsHelper.getBoolean("ClickPasswordVibrate", true);

        for (int i = 0; i < 10; i++) {
            // Each listener captures the digit shown, not the index: if key_0 shows 7 after a
            // shuffle, tapping it appends "7".
            final int digit = digits.get(i);
            keyDigits[i] = digit;
            keys[i] = (Button) findViewById(KEY_IDS[i]);
            keys[i].setText(String.valueOf(digit));
            keys[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDigit(digit);
                }
            });
        }
        deleteKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
            }
        });
        // Draws four empty dots before any input.
        updateInputText();
    }

    public void setListener(NumberLockListener listener) {
        this.listener = listener;
    }

    /** Key text and input colours of a number theme; 0 or null keeps the defaults. */
    public void setThemeNumberInfo(AppLockNumberViewInfo info) {
        if (info == null) {
            return;
        }
        // A value of 0 is taken as unset, so colour 0 itself cannot be applied.
        if (info.keyTextColor != 0) {
            for (Button key : keys) {
                key.setTextColor(info.keyTextColor);
            }
            deleteKey.setTextColor(info.keyTextColor);
        }
        if (info.tipTextColor != 0) {
            inputText.setTextColor(info.tipTextColor);
        }
    }

    /** An empty value is ignored (the view stays in setting mode); any other switches to verify mode. */
    public void setValidatePassWord(String stored) {
        if (!TextUtils.isEmpty(stored)) {
            validatePassword = stored;
            settingMode = false;
        }
    }

    /** Empties the entry and, while setting, drops a first entry so setting starts over. */
    public void clearInput() {
        // errorCount and the current mode are kept.
        input.setLength(0);
        firstCode = null;
        updateInputText();
    }

    /**
     * Drops the listener, so later keys and results reach no one.
     */
    public void release() {
        listener = null;
        input.setLength(0);
    }

    /** Called for each digit key before the digit is taken. */
    protected void onKeyPressed(int digit) {
    }

    private void onDigit(int digit) {
        // Guards against extra keys; the entry is emptied on reaching four, so it normally stays
        // below.
        if (input.length() >= CODE_LENGTH) {
            return;
        }
        feedback();
        // The hook runs before the digit is appended, so a subclass sees each key before
        // onPasswordChanged.
        onKeyPressed(digit);
        input.append(digit);
        updateInputText();
        if (listener != null) {
            listener.onPasswordChanged(input.toString());
        }
        if (input.length() == CODE_LENGTH) {
            String code = input.toString();
            // The entry is emptied before handling, so the dots reset and the next code starts
            // fresh whatever the callbacks do.
            input.setLength(0);
            updateInputText();
            if (settingMode) {
                handleSetting(code);
            } else {
                handleVerify(code);
            }
        }
    }

    private void onDelete() {
        if (input.length() == 0) {
            return;
        }
        feedback();
        input.deleteCharAt(input.length() - 1);
        updateInputText();
        if (listener != null) {
            listener.onPasswordChanged(input.toString());
        }
    }

    private void handleSetting(String code) {
        // There are three cases. A first entry is stored and the user is asked again. A matching
        // second entry is reported and the pair cleared. A mismatch clears the pair, so the next
        // entry counts as a new first entry.
        if (firstCode == null) {
            firstCode = code;
            tips(R.string.enter_again);
        } else if (firstCode.equals(code)) {
            // settingMode stays true, so a later entry starts another set.
            firstCode = null;
            if (listener != null) {
                listener.onPasswordSet(encrypt(code));
            }
        } else {
            firstCode = null;
            tips(R.string.password_not_match);
        }
    }

    private void handleVerify(String code) {
        // This matches only if EncryptUtils returns the same string for the same key and code each
        // time, since the stored form is also encrypt's output (see onPasswordSet).
        boolean ok = encrypt(code).equals(validatePassword);
        // Kept in a local copy, so if onVerifyResult calls release(), the same listener still gets
        // onTooManyFailures.
        NumberLockListener lockListener = listener;
        if (ok) {
            errorCount = 0;
            if (lockListener != null) {
                lockListener.onVerifyResult(true);
            }
            return;
        }
        errorCount++;
        tips(R.string.password_wrong);
        if (lockListener != null) {
            lockListener.onVerifyResult(false);
        }
        // On the third failure in a row, onVerifyResult(false) comes first and then
        // onTooManyFailures. The count restarts, so the sixth wrong entry in a row triggers again.
        if (errorCount >= 3) {
            errorCount = 0;
            if (lockListener != null) {
                lockListener.onTooManyFailures();
            }
        }
    }

    private void tips(int resId) {
        // Prompts are dropped when no listener is set.
        if (listener != null) {
            listener.onTipsChanged(getResources().getString(resId));
        }
    }

    private static String encrypt(String code) {
        String key = LockerKeyStore.getKey("PASSWORD_KEY");
        // Spaces and newlines are stripped so the result has the same form as the stored value it
        // is compared with.
        return EncryptUtils.encrypt(key, code).replace(" ", "").replace("\n", "");
    }

    private void updateInputText() {
        StringBuilder dots = new StringBuilder();
        // Typed digits show as filled circles and the rest as hollow ones, separated by spaces:
        // two digits give "● ● ○ ○".
        for (int i = 0; i < CODE_LENGTH; i++) {
            if (i > 0) {
                dots.append(' ');
            }
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        inputText.setText(dots.toString());
    }

    private void feedback() {
        if (vibrate) {
            // The flags bypass the view's and the system's haptic settings, so
            // ClickPasswordVibrate alone decides.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }
}
