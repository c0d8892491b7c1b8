/*
 * Shows one page of a sign-up image pager, where the page number, given as a string, picks which
 * drawable fills the ImageView. The string and its parsed number are both kept in fields and
 * written to the instance state, so a recreated fragment shows the same image.
 */
package com.dalvetra.iktus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_CONTENT_INT = "TestFragment:ContentInt";

    private String mContent = "????";
    private int mContentint = 0;

    View testView;
    ImageView ivTEst;

    /**
     * content must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
     * For example, "2" gives mContentint 2. The fields are set directly rather than through
     * arguments, so they survive recreation only through onSaveInstanceState.
     */
    public static TestFragment newInstance(String content) {
        TestFragment fragment = new TestFragment();
        fragment.mContent = content;
        fragment.mContentint = Integer.parseInt(content);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The string and the image index are restored after recreation.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            mContentint = savedInstanceState.getInt(KEY_CONTENT_INT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        testView = inflater.inflate(R.layout.login_for_pager_test, null, false);
        ivTEst = (ImageView) testView.findViewById(R.id.testIMage);

        // Pages 0 and 1 both show sign_up_one. Any other value leaves the image that the layout
        // sets.
        switch (mContentint) {
            case 0:
                ivTEst.setImageResource(R.drawable.sign_up_one);
                break;
            case 1:
                ivTEst.setImageResource(R.drawable.sign_up_one);
                break;
            case 2:
                ivTEst.setImageResource(R.drawable.sign_up_two);
                break;
            case 3:
                ivTEst.setImageResource(R.drawable.sign_up_three);
                break;
        }

        return testView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_CONTENT_INT, mContentint);
    }

}
