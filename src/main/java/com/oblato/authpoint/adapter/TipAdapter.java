/*
 * RecyclerView adapter for the tips held by a TipsProvider. The list is read once in the
 * constructor, and both the item count and binding use that list. Each row shows the tip's label
 * and an icon decoded from the tip's raw bytes with a 200 by 200 target. When decoding gives null,
 * the default token drawable is used instead.
 */
package com.oblato.authpoint.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.RawData;
import com.oblato.authpoint.service.ModelListProvider;
import com.oblato.authpoint.service.TipsProvider;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.AppUtils;

import java.util.List;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {

    private ModelListProvider tipStore;
    private ViewContract context;
    private List<RawData> tips;

    public TipAdapter(ViewContract context) {
        this.context = context;
        tipStore = new TipsProvider(context.getContext());
        // Read only here; nothing in this adapter reloads it.
        tips = tipStore.getItems();
    }

    @Override
    public void onBindViewHolder(TipAdapter.TipViewHolder holder, int position) {
        final RawData item = tips.get(position);
        holder.bindTip(item);
    }

    @Override
    public TipAdapter.TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip, parent, false);
        return new TipViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    public class TipViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView labelView;
        private ImageView iconView;

        TipViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_tip_label);
            iconView = itemView.findViewById(R.id.iv_tip_image);
        }

        void bindTip(RawData item) {
            setLabel(item.getLabel());
            // A null result makes setIcon fall back to the default drawable.
            Object data = AppUtils.decodeScaledBitmap(item.getData(), 200, 200);
            setIcon(data);
        }

        void setLabel(String label) {
            labelView.setText(label);
        }

        /**
         * Typed Object because it holds either a decoded bitmap or a Drawable, and
         * loadImageDefault is given either kind.
         */
        void setIcon(Object icon) {
            if (icon == null) {
                icon = context.getContext().getResources().getDrawable(R.drawable.icon_token);
            }
            AppUtils.loadImageDefault(context.getContext(), iconView, icon);
        }
    }
}
