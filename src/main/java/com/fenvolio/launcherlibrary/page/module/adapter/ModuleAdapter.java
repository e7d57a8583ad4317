/*
 * Shows launcher modules in a RecyclerView and reports taps on them. Positions alternate between
 * two view types: even positions inflate a module card (ModuleItemHolder) with a name, an icon and
 * a click target, and odd positions inflate an empty spacer whose holder binds nothing.
 * setDataList replaces the backing list and redraws every row. setItemChoiceListener installs the
 * callback that a card invokes with its module when tapped.
 */
package com.fenvolio.launcherlibrary.page.module.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.utils.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 应用适配器
 */
public final class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleHolder> {
    @NotNull
    private final Context context;
    @NotNull
    private List<? extends Module> dataList = new ArrayList<>();
    @Nullable
    private Callback<Module> itemChoiceListener;

    public ModuleAdapter(@NotNull Context context) {
        super();
        this.context = context;
    }

    @NotNull
    public final Context getContext() {
        return context;
    }

    @Nullable
    public final Callback<Module> getItemChoiceListener() {
        return itemChoiceListener;
    }

    @Override
    public ModuleHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is always 0 or 1 here. For example, position
        // 4 gives 0 and a module card, and position 5 gives 1 and a spacer.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_module_on_firstpage, parent,
                    false);
           return  new ModuleItemHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_empty_horizontal, parent,
                    false);
            return  new ModuleHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NotNull ModuleHolder holder, int position) {
        // Every position is bound to its module, but for spacer holders bindModule is a no-op, so
        // modules at odd positions do not appear on screen.
        holder.bindModule(dataList.get(position));
    }

    public final void setDataList(@NotNull List<? extends Module> dataList) {
        // The caller's list is stored as is, without copying, so later changes the caller makes to
        // it show up on the next refresh.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public final void setItemChoiceListener(@NotNull Callback<Module> onItemChoiceListener) {
        this.itemChoiceListener = onItemChoiceListener;
    }

    /**
     * Base holder used directly for spacer cells; ModuleItemHolder overrides bindModule to fill in
     * a card.
     */
    public class ModuleHolder extends RecyclerView.ViewHolder {
        public ModuleHolder(@NotNull View itemView) {
            super(itemView);
        }

        public void bindModule(@NotNull Module moduleData) {
            // Spacer cells have nothing to bind.
        }
    }

    public final class ModuleItemHolder extends ModuleHolder {
        @NotNull
        private ImageView iconView;
        @NotNull
        private TextView nameView;
        @NotNull
        private CardView cardView;

        public ModuleItemHolder(@NotNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.moduleIconView);
            nameView = itemView.findViewById(R.id.moduleNameTxt);
            cardView = itemView.findViewById(R.id.cardView);
        }

        @Override
        public void bindModule(@NotNull final Module moduleData) {
            nameView.setText(moduleData.getName());
            // Loads the icon with 6 px rounded corners and shows the white placeholder until the
            // image arrives.
            Glide.with(getContext())
                    .load(moduleData.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(6))
                            .placeholder(R.drawable.bg_white))
                    .into(iconView);
            // The listener captures this row's module and a new one replaces it on each rebind, so
            // a recycled card reports the module it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick( View it) {
                    // The listener is read at click time, so setting it after the rows are bound
                    // still takes effect.
                    Callback<Module> choiceListener = getItemChoiceListener();
                    if (choiceListener != null) {
                        choiceListener.onResult(moduleData);
                    }
                }
            });
        }
    }
}
