/*
 * Binds a list of Drawables to grid cells and reports taps by adapter position. The adapter holds
 * the caller's list object itself, so getItemCount reflects whatever that list contains. Each cell
 * is sized from the display, and its image is loaded through Glide with center crop. Taps pass
 * from the view holder to the single listener set by setOnItemClickListener.
 */
package com.braranex.lockscreenios.choosewallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bleupersan.lockios.R;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    private List<Drawable> drawables;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener listener;



    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    WallpaperAdapter(Context context, List<Drawable> drawables) {
        inflater = LayoutInflater.from(context);
        this.drawables = drawables;
        this.context = context;
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.wallpaper_row, parent, false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The context given to the constructor must be an Activity, because the cast is needed to
        // read the display metrics.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Each cell is a third of the screen width minus 25 px wide and a quarter of the screen
        // height tall. For example, a 1080x1920 display gives 335 by 480 px.
        int w = (displaymetrics.widthPixels/3)-25;
        int h = displaymetrics.heightPixels/4;
        // Inflating with the parent makes the row root carry LayoutParams even though it is not
        // attached, so this value is not null.
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = w;
        param.height = h;
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, final int position) {
        Drawable drawable = drawables.get(position);
        Glide.with(context).load(drawable).centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;

        WallpaperViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.wallpaper_item_imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while no listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) during list updates, and that value is passed on
            // unchanged.
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
