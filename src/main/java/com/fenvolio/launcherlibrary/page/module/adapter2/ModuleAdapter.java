/*
 * RecyclerView adapter that shows Module entries as cards with a name and an icon and reports a
 * tapped module through a Callback. setModules swaps in a new list and redraws every row.
 * onCreateViewHolder inflates adapter_module_on_second, and ModuleViewHolder.bind fills one card
 * and wires its click. The listener is read at click time, so it can be set before or after rows
 * are bound.
 */
package com.fenvolio.launcherlibrary.page.module.adapter2;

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
import com.fenvolio.launcherlibrary.constants.Constants;
import com.fenvolio.launcherlibrary.utils.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleAdapter
    extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder>
{
    /**
     * Optional; taps are ignored while it is null.
     */
    @Nullable
    private Callback<Module> itemChoiceListener;
    @NotNull
    private final Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setModules is first called.
     */
    @NotNull
    private List<? extends Module> modules;
    
    @Override
    public void onBindViewHolder(@NotNull
    final ModuleViewHolder holder, int position) {
        holder.bind(modules.get(position));
    }
    
    @Override
    public int getItemCount() {
        return modules.size();
    }
    
    public final void setModules(@NotNull
    final List<? extends Module> dataList) {
        // Holds the given list itself, so later changes the caller makes to that list reach the
        // screen only after another notify.
        this.modules = dataList;
        // Rebinds every row, since no finer-grained change information is tracked.
        notifyDataSetChanged();
    }
    
    @NotNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NotNull
    ViewGroup parent, int viewType) {
        // parent supplies the layout params, and attachToRoot false leaves attaching the view to
        // RecyclerView.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_module_on_second, parent, false);
        return new ModuleViewHolder(view);
    }
    
    public final void setOnItemChoiceListener(@NotNull
    Callback<Module> onItemChoiceListener) {
        this.itemChoiceListener = onItemChoiceListener;
    }
    
    @NotNull
    public final Context getContext() {
        return this.context;
    }
    
    @Nullable
    public final Callback<Module> getItemChoiceListener() {
        return this.itemChoiceListener;
    }
    
    public ModuleAdapter(@NotNull
    Context context) {
        super();
        this.context = context;
        this.modules = new ArrayList<>();
    }
    
    /**
     * Inner rather than static so that bind can reach the adapter's context and its current
     * listener.
     */
    public final class ModuleViewHolder
        extends RecyclerView.ViewHolder
    {
        @NotNull
        private TextView nameView;
        @NotNull
        private ImageView iconView;
        @NotNull
        private CardView cardView;
        
        public final void bind(@NotNull
        final Module moduleData) {
            this.nameView.setText(moduleData.getName());
            // The apps module always shows the bundled icon
            Object resource = R.mipmap.icon_app_apps;
            // Other modules choose by type: -1 loads getIconDrawable and any other type loads
            // getIcon; resource is an Object so either kind of value can be handed to Glide's
            // load.
            if (moduleData.getId() != Constants.Codes.INSTANCE.getAppsModuleId()) {
                if (moduleData.getType() == -1) {
                    resource = moduleData.getIconDrawable();
                }
                else {
                    resource = moduleData.getIcon();
                }
            }
            // RoundedCorners(6) rounds the corners by 6 pixels, and the white color shows until
            // the image arrives.
            Glide.with(ModuleAdapter.this.getContext()).load(resource).apply(RequestOptions.bitmapTransform(new RoundedCorners(6)).placeholder(R.color.bg_white)).into(this.iconView);
            // Each bind sets a new listener that replaces the previous one, so a recycled card
            // reports the module it now shows.
            this.cardView.setOnClickListener(new View.OnClickListener(){
                
                @Override
                public final void onClick(View it) {
                    Callback<Module> listener = ModuleAdapter.this.getItemChoiceListener();
                    if (listener != null) {
                        listener.onResult(moduleData);
                    }
                }
            });
        }
        
        public ModuleViewHolder(@NotNull
        View itemView) {
            super(itemView);
            // Views are looked up once per holder so that bind does no findViewById calls.
            this.nameView = (TextView) itemView.findViewById(R.id.moduleNameTxt);
            this.iconView = (ImageView) itemView.findViewById(R.id.moduleIconView);
            this.cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }
}
