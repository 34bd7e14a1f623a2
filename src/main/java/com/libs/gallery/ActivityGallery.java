/*
 * Lists the pictures the laser level saved (rows of table_smart_tools_laser_gallery), each with a
 * Glide thumbnail and its details; an empty gallery says so. Tapping a row shows that picture full
 * size with its details, looked up by name, over the list on the same screen; back returns to the
 * list. A row's name is the picture's file path.
 */
package com.libs.gallery;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.libs.gallery.model.ImageDetails;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens the database in onStart and closes it in onStop, so the list load and every showImage
 * lookup must run while the activity is started. mImages is replaced on each start rather than
 * edited in place.
 */
public class ActivityGallery extends AppCompatActivity {

    private DatabaseManager mDBManager;
    /**
     * Starts empty, so the adapter reports zero rows before onStart loads them. The adapter reads
     * this field on every call, so reassigning it and then notifying the adapter is enough.
     */
    private List<ImageDetails> mImages = new ArrayList<ImageDetails>();
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;
    /**
     * The full-size view; visible while one picture is shown over the list.
     */
    private View mImageLayout;
    private ImageView mIvImage;
    private TextView mTvImageDetails;
    private SimpleDateFormat mDateFormat;
    /**
     * Prints at most one decimal and no trailing zero: 12.34 gives "12.3" and 45.0 gives "45".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("###.#");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The pattern comes from the display-date-format preference, with
        // Config.DATE_FORMAT_DISPLAY as the fallback. It is read only here, so a changed setting
        // shows only in a newly created activity.
        mDateFormat = new SimpleDateFormat(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_display_date_format), Config.DATE_FORMAT_DISPLAY), Locale.getDefault());
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        mTvEmpty = findViewById(R.id.tvGalleryEmpty);
        mImageLayout = findViewById(R.id.svGalleryImage);
        mIvImage = findViewById(R.id.ivGalleryImage);
        mTvImageDetails = findViewById(R.id.tvGalleryImageDetails);
        mRecyclerView = findViewById(R.id.recyclerViewGallery);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attached before there is any data; the row count stays 0 until onStart fills mImages.
        mRecyclerView.setAdapter(new GalleryAdapter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must come before getImageDetailsList below, and it is paired with closeDatabase in
        // onStop.
        mDBManager.openDatabase();
        // Read on every start, so pictures saved meanwhile appear.
        mImages = mDBManager.getImageDetailsList(null);
        // A full refresh is needed because the whole list object was swapped, not single rows.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mTvEmpty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }

    /**
     * Shows the picture with this name full size, with the details stored for it.
     */
    private void showImage(String name) {
        // Looks the row up again by its name, which is the file path, instead of reusing the
        // tapped row's object.
        ImageDetails details = mDBManager.getImageDetails(name);
        Glide.with(this).load(new File(details.getName())).into(mIvImage);
        mTvImageDetails.setText(getDetails(details));
        mImageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first hides the full-size view. Only when that view is already hidden does the
        // activity handle back as usual.
        if (mImageLayout.getVisibility() == View.VISIBLE) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also closes the full-size view before
        // leaving. Every item returns true, so none reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * One line per detail; EXIF fields left empty are skipped.
     */
    private String getDetails(ImageDetails details) {
        // The first line is the base name only: "/a/b/pic.jpg" gives "pic.jpg".
        StringBuilder text = new StringBuilder(new File(details.getName()).getName());
        // The date and the four angle lines are never empty, so they always appear. Only the text
        // fields below can be skipped.
        appendLine(text, R.string.measurement_date, mDateFormat.format(details.getDateLastModified()));
        appendLine(text, R.string.measurement_angle, mDecimalFormat.format(details.getAngle()) + "°");
        appendLine(text, R.string.measurement_azimuth, mDecimalFormat.format(details.getAzimuth()) + "°");
        appendLine(text, R.string.measurement_pitch, mDecimalFormat.format(details.getPitch()) + "°");
        appendLine(text, R.string.measurement_roll, mDecimalFormat.format(details.getRoll()) + "°");
        appendLine(text, R.string.measurement_bearing, details.getBearing());
        appendLine(text, R.string.gallery_artist, details.getArtist());
        appendLine(text, R.string.gallery_copyright, details.getCopyright());
        appendLine(text, R.string.gallery_description, details.getDescription());
        appendLine(text, R.string.gallery_comment, details.getComment());
        return text.toString();
    }

    private void appendLine(StringBuilder text, int label, String value) {
        // Null and "" are both skipped, so a picture without EXIF texts shows only its name, date
        // and four angles.
        if (value != null && !value.isEmpty()) {
            // Each line starts with its newline, so the text never ends on a blank line.
            text.append('\n').append(getString(label)).append(": ").append(value);
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The position indexes the current mImages, so it must match the count that
            // getItemCount last reported.
            ImageDetails details = mImages.get(position);
            Glide.with(ActivityGallery.this).load(new File(details.getName())).into(holder.ivThumbnail);
            holder.tvDetails.setText(getDetails(details));
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivThumbnail;
            final TextView tvDetails;

            Holder(View itemView) {
                super(itemView);
                ivThumbnail = itemView.findViewById(R.id.ivGalleryThumbnail);
                tvDetails = itemView.findViewById(R.id.tvGalleryDetails);
                // Set once per holder. The row is looked up at click time through
                // getAdapterPosition, because a holder is reused for other rows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(mImages.get(getAdapterPosition()).getName());
                    }
                });
            }
        }
    }
}
