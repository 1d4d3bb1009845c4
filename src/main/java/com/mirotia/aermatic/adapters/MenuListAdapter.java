/*
 * Shows help menu entries as rows with a title and an icon taken from HelpMenuItem, and forwards
 * the tapped row's position to OnHelpMenuItemClickListener. The listener is set through a separate
 * setter after construction. The click handler calls it without a null check, so it has to be set
 * before rows can be tapped.
 */
package com.mirotia.aermatic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotia.aermatic.R;
import com.mirotia.aermatic.listeners.OnHelpMenuItemClickListener;
import com.mirotia.aermatic.models.HelpMenuItem;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.MenuViewHolder> {
    List<HelpMenuItem> menuItemList;
    OnHelpMenuItemClickListener onHelpMenuItemClickListener;

    public MenuListAdapter(List<HelpMenuItem> menuItemList) {
        this.menuItemList = menuItemList;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.help_menu_list_row, viewGroup, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, final int position) {
        HelpMenuItem menuItem = menuItemList.get(position);
        menuViewHolder.tvMenuItem.setText(menuItem.getTitle());
        // getIcon is used directly as a drawable resource id.
        menuViewHolder.imgMenuIcon.setImageResource(menuItem.getIcon());

        // The lambda keeps the position from bind time, which the listener maps back to an entry
        // in menuItemList.
        menuViewHolder.itemView.setOnClickListener(view -> onHelpMenuItemClickListener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return menuItemList.size();
    }

    public void setOnHelpMenuItemClickListener(OnHelpMenuItemClickListener onHelpMenuItemClickListener) {
        this.onHelpMenuItemClickListener = onHelpMenuItemClickListener;
    }

    /**
     * Caches the title and icon views once per inflated row, so binding only sets their content.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenuItem;
        ImageView imgMenuIcon;


        public MenuViewHolder(View itemView) {
            super(itemView);
            tvMenuItem = itemView.findViewById(R.id.tvMenuItem);
            imgMenuIcon = itemView.findViewById(R.id.imgMenuIcon);

        }


    }
}
