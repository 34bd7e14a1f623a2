package com.dalsatec.preferences;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;

import java.util.List;

/**
 * Header list of the laser level settings in a layout of our own (ids icon, title, summary).
 * On phones the header pane is a narrow strip, so only the icons are shown there.
 */
public class CustomPreferenceHeaderAdapter extends ArrayAdapter<Header> {

    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final boolean mRemoveIconIfEmpty;
    private final boolean mIsTablet;

    /**
     * @param removeIconIfEmpty a header without icon hides the icon view (GONE) instead of keeping
     *                          its space (INVISIBLE), as PreferenceActivity's own adapter does
     * @param isTablet          false shows the icon only
     */
    public CustomPreferenceHeaderAdapter(Context context, List<Header> objects, int layoutResId,
                                         boolean removeIconIfEmpty, boolean isTablet) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconIfEmpty;
        mIsTablet = isTablet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mLayoutResId, parent, false);
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView summary = view.findViewById(R.id.summary);

        Header header = getItem(position);
        if (header.iconRes != 0) {
            icon.setImageResource(header.iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(mRemoveIconIfEmpty ? View.GONE : View.INVISIBLE);
        }

        title.setText(header.getTitle(getContext().getResources()));
        title.setVisibility(mIsTablet ? View.VISIBLE : View.GONE);
        CharSequence summaryText = header.getSummary(getContext().getResources());
        summary.setText(summaryText);
        summary.setVisibility(mIsTablet && summaryText != null && summaryText.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
