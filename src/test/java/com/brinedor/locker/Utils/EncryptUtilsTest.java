package com.brinedor.locker.Utils;

import com.brinedor.applock.views.AppLockNumberTotalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The stored password form: EncryptUtils.encrypt with LockerKeyStore's PASSWORD_KEY, as the number lock uses it. */
@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private String stored;
    private final List<Boolean> results = new ArrayList<Boolean>();

    @Test
    public void storedCodeVerifiesTheSameCodeAndNoOther() {
        AppLockNumberTotalView setter = numberView();
        enter(setter, "1234");
        enter(setter, "1234");
        assertNotNull(stored);
        assertFalse(stored.contains("1234") || stored.contains("\n"));

        AppLockNumberTotalView verifier = numberView();
        verifier.setValidatePassWord(stored);
        enter(verifier, "1234");
        enter(verifier, "1243");
        enter(verifier, "4321");
        assertEquals(Arrays.asList(true, false, false), results);
    }

    private AppLockNumberTotalView numberView() {
        AppLockNumberTotalView view = new AppLockNumberTotalView(RuntimeEnvironment.getApplication());
        view.setListener(new AppLockNumberTotalView.NumberLockListener() {
            @Override
            public void onVerifyResult(boolean success) {
                results.add(success);
            }

            @Override
            public void onPasswordSet(String password) {
                stored = password;
            }

            @Override
            public void onTooManyFailures() {
            }
        });
        return view;
    }

    private static void enter(AppLockNumberTotalView view, String code) {
        for (char c : code.toCharArray()) {
            view.findViewById(KEYS[c - '0']).performClick();
        }
    }
}
