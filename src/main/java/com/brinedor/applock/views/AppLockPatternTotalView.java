/*
 * Turns a pattern-lock view into a password screen with two modes. In setting mode the user draws
 * a pattern twice, and the matching result is encrypted and handed to the listener. In verify mode
 * each drawn pattern is encrypted the same way and compared with a stored value. The inner pattern
 * listener drives both modes from onPatternDetected, and drawStep, firstPattern and errorCount
 * carry state from one draw to the next. Calling setValidatePassWord with a non-empty value before
 * the user draws is what moves the view out of setting mode, and resetDraw restarts a
 * half-finished setup.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerKeyStore;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.EncryptUtils;
import com.brinedor.locker.config.PrefsHelper;

import java.util.List;

public class AppLockPatternTotalView  extends FrameLayout {


    public static interface ValidateListener {
        public void onVerifyResult(boolean success);

        public void onTooManyFailures();

        public void onPasswordSet(String newPassWord);

    }


    private AppLockPatternView patternView;
    public TextView tipsView;

    /**
     * Setup progress: 0 means the next valid pattern is the first draw, and 1 means it is the
     * confirming draw.
     */
    private int drawStep = 0;
    /**
     * Counts consecutive wrong patterns in verify mode; it goes back to 0 on a correct pattern and
     * right after the failure callback fires at 3.
     */
    private int errorCount = 0;
    /**
     * Stays true until a non-empty stored password is supplied, and decides which branch
     * onPatternDetected takes.
     */
    private boolean settingMode = true;
    private String firstPattern = "";
    private ValidateListener validateListener;

    /**
     * Encrypted password that drawn patterns are compared against; while it is empty, every check
     * fails.
     */
    private String validatePassword = "";

    public AppLockPatternTotalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    public AppLockPatternTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public AppLockPatternTotalView(Context context) {
        super(context);
        initViews();
    }




    /**
     * A null or empty argument is ignored, so the view stays in setting mode; nothing in this
     * class sets settingMode back to true once verify mode is on.
     */
    public void setValidatePassWord(String userPassWord){

        if (!TextUtils.isEmpty(userPassWord)){
            validatePassword = userPassWord;
            settingMode = false;
            patternView.setVerifyMode(true);
        }
    }

    public void setListener(ValidateListener listener){
        validateListener = listener;
    }


    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_app_lock_pattern, this, true);
        patternView = (AppLockPatternView) findViewById(R.id.lockSettingView);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        tipsView.setTextColor(Color.WHITE);

        patternView.setOnPatternListener(patternListener);

        // The pattern grid is square: 240dp per side, or 300dp when TCommUtil.screenWidth reports
        // more than 720 and the screen is not flagged as small.
        int width = TCommUtil.dip2px(getContext(),240);

        if (TCommUtil.screenWidth(getContext())> 720 && !LockerApplication.isSmallScreen(getContext())){
            width = TCommUtil.dip2px(getContext(),300);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = TCommUtil.dip2px(getContext(),20);
        patternView.setLayoutParams(params);

        if (patternView != null){
            // Haptic feedback follows the "ClickPasswordVibrate" preference, which defaults to on.
            boolean isVibrateOpen = PrefsHelper.getBoolean("ClickPasswordVibrate", true);
            patternView.setTactileFeedbackEnabled(isVibrateOpen);
        }


    }

    /**
     * Both the setting path and checkPassword encrypt with this key, so a stored value only
     * matches while the key is unchanged.
     */
    private String getPasswordKey(){
        return LockerKeyStore.getKey("PASSWORD_KEY");
    }


    /** 把图案转成格子序号（行*3+列）依次拼接的字符串 */
    public static String patternToString(List<AppLockPatternView.Cell> pattern) {
        // Each cell becomes one digit, row*3+column, in drawing order; for example cells (0,0),
        // (1,1), (2,2) give "048". A null list gives an empty string.
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        StringBuilder res = new StringBuilder(patternSize);
        for (int i = 0; i < patternSize; i++) {
            AppLockPatternView.Cell cell = pattern.get(i);
            int result = cell.getRow()*3+  cell.getColumn();
            res.append(result);
        }
        return res.toString();
    }



    /**
     * Only onPatternDetected acts; start, clear and cell-added events are ignored.
     */
    private AppLockPatternView.OnPatternListener patternListener = new AppLockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<AppLockPatternView.Cell> pattern) {


        }

        @Override
        public void onPatternDetected(List<AppLockPatternView.Cell> pattern) {


            if (settingMode){

                // A pattern shorter than 4 cells is rejected without advancing drawStep, so the
                // user redraws the same step.
                if (pattern.size() < 4) {

                    if (validateListener != null){

                        // Throughout this listener the tip text is only changed when a listener
                        // has been set.
                        tipsView.setText(getResources().getString(R.string.least_four));
                    }

                } else {
                    if (drawStep == 0) {
                        firstPattern = patternToString(pattern);

                        if (validateListener != null){

                            tipsView.setText(getResources().getString(R.string.again_draw));
                        }

                        drawStep++;
                    } else if (drawStep == 1) {

                        String secondPatternString = patternToString(pattern);
                        // The two draws are compared as plain digit strings, before encryption.
                        if (firstPattern.equals(secondPatternString)) {

                            if (validateListener != null){

                                tipsView.setText(getResources().getString(R.string.draw_password_success));
                            }
                            drawStep = 0;

                            if (validateListener != null){

                                String newPatternString = patternToString(pattern);
                                // Spaces and newlines are stripped from the encrypted output, and
                                // checkPassword strips them the same way, so this value is what
                                // setValidatePassWord later needs for a match.
                                String newPassWord = EncryptUtils.encrypt(getPasswordKey(), newPatternString).replace(" ", "").replace("\n", "");

                                validateListener.onPasswordSet(newPassWord);
                            }

                        } else {

                            if (validateListener != null){

                                tipsView.setText(getResources().getString(R.string.diff_again_draw));

                            }
                            // On a mismatch firstPattern is kept and drawStep stays at 1, so the
                            // next draw is compared with the same first pattern rather than
                            // starting over.
                            drawStep =1;
                        }
                    }



                }
            }else{

                //检查密码

                boolean checkPassWord = checkPassword(patternToString(pattern));

                if (checkPassWord){
                    errorCount = 0;
                    if (validateListener != null){

                        validateListener.onVerifyResult(true);

                    }

                }else{


                    // The count rises even when no listener is set. For example, on the third
                    // wrong pattern in a row onVerifyResult(false) runs, then onTooManyFailures,
                    // and the count returns to 0, so a fourth wrong pattern counts as 1.
                    errorCount ++;


                    if (validateListener != null){

                        tipsView.setText(getResources().getString(R.string.draw_password_unsuccess));

                    }
                    if (validateListener != null){

                        validateListener.onVerifyResult(false);

                        //达到3次 调用错误次数过多的函数

                        if (errorCount >= 3){

                            validateListener.onTooManyFailures();

                            errorCount = 0;
                        }

                    }
                }
            }

            // The grid is cleared after every detected pattern, whatever the outcome.
            patternView.clearPattern();
        }


    };


    /**
     * Returns false without encrypting when either the stored or the drawn value is empty;
     * otherwise it encrypts and strips the drawn string exactly as the setting path does and
     * compares the strings.
     */
    private boolean checkPassword(String pass) {
        if (TextUtils.isEmpty(validatePassword) || TextUtils.isEmpty(pass)){
            return false;
        }
        String keyFromUser = EncryptUtils.encrypt(getPasswordKey(), pass).replace(" ", "").replace("\n", "");
        return keyFromUser.equals(validatePassword);
    }


    public void setStyleByThemeId(int themeId){

        if (patternView != null){
            patternView.setPatternStyleByThemeId(themeId);
        }
    }

    public void setTipsColorByThemeId(int themeId){
        AppLockPatternThemeInfo info = ThemeManager.getInstance().getPatternThemeInfo(themeId);
        int textColor = info == null ? 0 : info.numberInfo.tipTextColor;
       // A theme that is not installed, or a theme color of 0, keeps the current color, which is
       // white by default.
       if (textColor != 0)
            tipsView.setTextColor(textColor);

    }



    /**
     * Clears only the setup progress; settingMode and errorCount are left unchanged.
     */
    public void resetDraw(){

        drawStep = 0;
        firstPattern = "";
        tipsView.setText(R.string.reset_passcode);

    }
}
