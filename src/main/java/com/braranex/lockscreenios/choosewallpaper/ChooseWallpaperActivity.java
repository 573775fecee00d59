/*
 * Shows every image in the "wps" assets folder as a three-column grid and opens a preview for the
 * one that is tapped. onCreate decodes all images into Drawables up front, keeping wallpaperNames
 * in asset-listing order, then hands the Drawable list to WallpaperAdapter. A tap maps the grid
 * position back to a file name and passes that name to PreviewWallpaperActivity.
 */
package com.braranex.lockscreenios.choosewallpaper;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.WallpaperHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ChooseWallpaperActivity extends AppCompatActivity implements WallpaperAdapter.OnItemClickListener{
    private ArrayList<Drawable> wallpapers = new ArrayList<>();
    private ArrayList<String> wallpaperNames;
    private WallpaperAdapter adapter;
    private RecyclerView wallpaperList;
    private TextView cancelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty array, so a failed asset listing yields an empty grid instead of a
        // null list.
        String[] items = new String[0];
        try {
            items = getAssets().list("wps");
        } catch (IOException e) {
            e.printStackTrace();
        }
        wallpaperNames = new ArrayList<>(Arrays.asList(items));
        InputStream is = null;
        // onItemClick turns a grid position into a name through wallpaperNames, so the entries in
        // wallpapers must stay in the same order as the names.
        for (int i = 0; i < wallpaperNames.size(); i++){
            try {
                is = getAssets().open("wps/" + wallpaperNames.get(i));
            }catch (IOException e){
                e.printStackTrace();
                is = null;
            }
            try {
                wallpapers.add(Drawable.createFromStream(is, null));
                WallpaperHelper.close(is);
            } catch (Exception e){
            }
        }
        setContentView(R.layout.activity_choose_apple_wall);
        cancelView = findViewById(R.id.wallpaper_cancel_textView);
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseWallpaperActivity.this.finish();
            }
        });
        this.adapter = new WallpaperAdapter(this, this.wallpapers);
        this.adapter.setOnItemClickListener(this);
        this.wallpaperList = findViewById(R.id.wallpaper_recyclerView);
        // Three columns, and SpacingItemDecoration's first-row check assumes exactly this count.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        this.wallpaperList.addItemDecoration(new SpacingItemDecoration(this.getResources().getDimensionPixelSize(R.dimen.activity_margin_standard)));
        this.wallpaperList.setLayoutManager(mLayoutManager);
        this.wallpaperList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(ChooseWallpaperActivity.this, PreviewWallpaperActivity.class);
        // The extra key "image" must match the key that PreviewWallpaperActivity reads.
        intent.putExtra("image", wallpaperNames.get(position));
        startActivity(intent);
    }

    /**
     * Gives every item the same spacing on the left, right and bottom, and gives top spacing only
     * to layout positions 0 to 2, which form the first row of the three-column grid. For example,
     * position 3 gets top 0 because the bottom spacing of position 0 already sits above it.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Add top margin only for the first row to avoid double space between items
            if (parent.getChildLayoutPosition(view) <= 2) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
    }


}
