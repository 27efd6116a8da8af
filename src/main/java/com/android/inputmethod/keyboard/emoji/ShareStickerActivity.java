package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.ImageSender;

import java.util.ArrayList;
import java.util.List;

public class ShareStickerActivity extends AppCompatActivity {

    /**
     * Intent extra keys for the file paths; a caller should supply both, since the target app
     * picked decides which one is sent.
     */
    public static final String EXTRA_PNG = "extra_png";
    public static final String EXTRA_GIF = "extra_gif";

    private String pngFile;
    private String gifFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        pngFile = getIntent().getStringExtra(EXTRA_PNG);
        gifFile = getIntent().getStringExtra(EXTRA_GIF);
        startCustomShareDialog();
    }

    private void startCustomShareDialog() {

        new MaterialDialog.Builder(this)
                .title(getString(R.string.generic_share_title))
                .adapter(new MyAdapter(this), null)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .build()
                .show();
    }

    /**
     * One chooser row. info is reset on each bind, so the click listener installed once in the
     * constructor always shares to the row's current target.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private ResolveInfo info;
        private Context context;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            title = itemView.findViewById(com.bytedance.R.id.text);
            icon = itemView.findViewById(com.bytedance.R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        public void bind(Item item, ResolveInfo info) {
            this.info = info;
            title.setText(item.text);
            icon.setImageDrawable(item.image);
        }

        /**
         * setPackage restricts the send to the chosen app's package.
         */
        private void share() {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.setPackage(info.activityInfo.packageName);
            // Only the one package id checked here gets the GIF file; every other target gets the
            // PNG.
            if (info.activityInfo.packageName.equals("com.facebook.orca")) {
                // Use gif for facebook messenger.
                ImageSender.shareGif(context, share, gifFile);
            } else {
                ImageSender.sharePng(context, share, pngFile);
            }
            // Finishing ends the activity once the share has been handed off.
            finish();
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public Context context;

        private List<ResolveInfo> activities;
        private List<Item> apps = new ArrayList<>();

        /**
         * Queries the package manager once at construction, so apps installed while the dialog is
         * open do not appear.
         */
        public MyAdapter(Context context) {
            this.context = context;
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            final List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
            // Keep activities in step with apps so positions match
            this.activities = new ArrayList<>();
            for (final ResolveInfo info : resolved) {
                if (info.activityInfo.exported) {
                    activities.add(info);
                    // Labels and icons are loaded here, once per row, rather than on every bind.
                    apps.add(new Item(info.loadLabel(context.getPackageManager()), info.loadIcon(context.getPackageManager())));
                }
            }
        }

        public ItemViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_chooser, parent, false);
            return new ItemViewHolder(view, context);
        }

        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(apps.get(position), activities.get(position));
        }

        @Override
        public int getItemCount() {
            return apps != null ? apps.size() : 0;
        }
    }

    /**
     * Label and icon for one row, loaded once from the PackageManager.
     */
    private class Item {
        public CharSequence text;
        public Drawable image;

        public Item(CharSequence text, Drawable image) {
            this.text = text;
            this.image = image;
        }
    }

}
