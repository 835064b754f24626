/*
 * Fills a grid with theme previews. Each BackgroundItem's name is resolved to a drawable in the
 * app's own package and loaded into the cell with Glide. A check mark shows only on the selected
 * item, and a click reports that item's name to the ThemeSelectListener. Each cell is sized at
 * creation to half the RecyclerView's measured height.
 */
package app.lockui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import model.BackgroundItem;
import smarttool.phonecleaner.phoneoptimizer.R;

public class AppThemeAdapter extends RecyclerView.Adapter<AppThemeAdapter.ThemeViewHolder> {
    private ArrayList<BackgroundItem> themes;
    private Context context;
    private ThemeSelectListener listener;

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView shortcutImage;
        public ImageView checkImage;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            shortcutImage = itemView.findViewById(R.id.img_theme_shortcut);
            checkImage = itemView.findViewById(R.id.img_theme_check);
        }
    }

    public AppThemeAdapter(ArrayList<BackgroundItem> themes, Context context) {
        this.themes = themes;
        this.context = context;
    }

    private void onThemeClicked(int position, View v) {
        BackgroundItem item = themes.get(position);
        // Requires setListener to have been called before any cell is clicked.
        listener.onThemeSelected(item.getName());
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        BackgroundItem item = themes.get(position);
        // getIdentifier returns 0 when the name matches no drawable.
        int drawResId = context.getResources().getIdentifier(item.getName(), "drawable", context.getPackageName());
        Glide.with(context)
                .load(drawResId)
                .into(holder.shortcutImage);
        // The click uses the position passed to this bind.
        holder.itemView.setOnClickListener((v) -> {
            this.onThemeClicked(position, v);
        });
        int visibility = item.isSelected() ? View.VISIBLE : View.GONE;
        holder.checkImage.setVisibility(visibility);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_lock_theme, parent, false);
        // Each theme cell takes half of the list's measured height
        int height = parent.getMeasuredHeight() / 2;
        // The cast holds only when the RecyclerView uses a GridLayoutManager, because inflating
        // with the parent lets the layout manager supply the params. For example, a list measured
        // at 900 px gives 450 px cells, and the height is 0 if the list is not yet measured.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        return new ThemeViewHolder(view);
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public interface ThemeSelectListener {
        void onThemeSelected(String themeName);
    }
}
