// Stand-in for the AdapterView of sephiroth's HListView library (it.sephiroth.android.library.widget),
// which is not served on Maven Central. Written from the app's calls: the base of the horizontal
// list, holding its item click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    protected AdapterView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setOnItemClickListener(OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    protected void performItemClick(View aView, int aPosition, long aId) {
        if (mOnItemClickListener != null) {
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, aView, aPosition, aId);
        }
    }
}
