package com.sybenex.android.mop;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sybenex.android.mop.utils.LogUtils;

/**
 * The screen that hosts every SDK fragment that Utils.startNcActivity names: the fragment's class
 * name comes in the extra "extra_fragment_name", its arguments in "extra_fragment_data".
 */
public class NcActivity extends FragmentActivity {
    private static final String TAG = NcActivity.class.getSimpleName();

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }

        String fragmentName = getIntent().getStringExtra("extra_fragment_name");
        try {
            mFragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
        } catch (Exception e) {
            LogUtils.e(TAG, "Cannot create the fragment " + fragmentName, e);
            finish();
            return;
        }

        mFragment.setArguments(getIntent().getBundleExtra("extra_fragment_data"));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
    }

    /**
     * Results of the requests that the fragment makes through this activity (16-bit request
     * codes) go on to the fragment; the ones it makes itself reach it without this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null && (requestCode & 0xffff0000) == 0) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragment != null && (requestCode & 0xffff0000) == 0) {
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment instanceof BaseNcFragment && ((BaseNcFragment) mFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
