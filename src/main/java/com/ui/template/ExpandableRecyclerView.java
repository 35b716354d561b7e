/*
 * A RecyclerView that accepts only an ExpandableAdapter. The adapter flattens groups and the
 * children of expanded groups into one list of rows and keeps an expanded flag for each group in a
 * SparseBooleanArray. Clicking a group row toggles that flag and reports the inserted or removed
 * child range to the RecyclerView. The view saves the flags in SavedState and puts them back on
 * restore, but only into an adapter that is already attached. Group holders that extend
 * ExpandableHolder, such as GroupHolder, have their indicator updated on bind and on each toggle.
 */
package com.ui.template;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // With clipping off, items can draw into the view's padding area while scrolling.
        setClipToPadding(false);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        setItemAnimator(animator);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);

        if (getAdapter() != null) {
            // setAdapter rejects every other adapter type, so any adapter set through it passes
            // this cast.
            ExpandableAdapter expandableAdapter = (ExpandableAdapter) getAdapter();
            // The adapter's own array object is stored, not a copy.
            state.expandedState = expandableAdapter.getExpandedState();
        }

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not produced by this class is passed straight to RecyclerView.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // If no adapter is attached yet, the saved flags are dropped.
        if (getAdapter() != null && savedState.expandedState != null) {
            ExpandableAdapter expandableAdapter = (ExpandableAdapter) getAdapter();
            expandableAdapter.setExpandedState(savedState.expandedState);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter also fails instanceof, so it throws as well.
        if (!(adapter instanceof ExpandableAdapter))
            throw new IllegalArgumentException("adapter has to be of type ExpandableRecyclerView.Adapter");
        super.setAdapter(adapter);
    }

    public static abstract class ExpandableAdapter<CVH extends ViewHolder,
            GVH extends ViewHolder, C, G>
            extends Adapter<ViewHolder> {

        /**
         * Keyed by group index; a group with no entry reads as collapsed.
         */
        SparseBooleanArray expandedState = new SparseBooleanArray();
        private OnChildClickListener onChildClickListener;

        boolean isExpanded(int groupPosition) {
            return expandedState.get(groupPosition);
        }

        SparseBooleanArray getExpandedState() {
            return expandedState;
        }

        public void setExpandedState(SparseBooleanArray expandedState) {
            this.expandedState = expandedState;
        }

        public void expandGroup(int groupNumber) {
            if (isExpanded(groupNumber))
                return;

            // Each earlier group takes one header row plus its child rows if expanded. For
            // example, with group 0 expanded with 3 children and group 1 collapsed, group 2's
            // header is at 5 and its children are inserted from 6.
            int groupFlatPosition = 0;

            for (int i = 0; i < groupNumber; i++) {
                groupFlatPosition++;

                if (isExpanded(i))
                    groupFlatPosition += getChildCount(i);
            }

            int childItemCount = getChildCount(groupNumber);
            notifyItemRangeInserted(groupFlatPosition + 1, childItemCount);

            expandedState.put(groupNumber, true);
        }

        public void collapseGroup(int groupNumber) {
            if (!isExpanded(groupNumber))
                return;

            int groupFlatPosition = 0;

            // This uses the same flat-position walk as expandGroup, so the removed range starts
            // right after this group's header.
            for (int i = 0; i < groupNumber; i++) {

                groupFlatPosition++;

                if (isExpanded(i))
                    groupFlatPosition += getChildCount(i);
            }

            int childItemCount = getChildCount(groupNumber);
            notifyItemRangeRemoved(groupFlatPosition + 1, childItemCount);

            expandedState.put(groupNumber, false);
        }

        @Override
        public int getItemCount() {
            // For example, three groups where only group 1 is expanded with 2 children gives 1 + 3
            // + 1 = 5 rows.
            int count = 0;

            for (int i = 0; i < getGroupCount(); i++) {
                count = isExpanded(i) ? count + 1 + getChildCount(i) : count + 1;
            }

            return count;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int flatPosition) {
            // Counts the groups skipped so far, so the value passed on is a group index, not a
            // flat row position.
            int groupFlatPosition = 0;

            for (int i = 0; i < getGroupCount(); i++) {
                // Each pass uses up one header row and, for an expanded group, its children, until
                // the position lands on a header (0) or inside a child range. For example, with
                // rows A, a0, a1, B, C, position 4 ends on group 2.
                if (flatPosition > 0 && !isExpanded(i)) {
                    flatPosition--;
                    groupFlatPosition++;
                    continue;
                }

                if (flatPosition > 0 && isExpanded(i)) {
                    flatPosition--;
                    if (flatPosition < getChildCount(i)) {
                        onBindChildViewHolder((CVH) holder, i, flatPosition);
                        return;
                    }
                    flatPosition = flatPosition - getChildCount(i);
                    groupFlatPosition++;
                    continue;
                }

                if (flatPosition == 0) {
                    onBindGroupViewHolder((GVH) holder, groupFlatPosition);
                    return;
                }
            }

            // Reached only when the position is at or beyond getItemCount().
            throw new IndexOutOfBoundsException();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is reserved for group headers, so getChildViewType must return other
            // values or children get group holders.
            if (viewType == 0)
                return onCreateGroupViewHolder(parent);

            return onCreateChildViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int flatPosition) {
            // This uses the same walk as onBindViewHolder, so view types and bound content agree
            // for each position.
            for (int i = 0; i < getGroupCount(); i++) {
                if (flatPosition > 0 && !isExpanded(i)) {
                    flatPosition--;
                    continue;
                }

                if (flatPosition > 0 && isExpanded(i)) {
                    flatPosition--;
                    if (flatPosition < getChildCount(i))
                        return getChildViewType(i, flatPosition);

                    flatPosition = flatPosition - getChildCount(i);
                    continue;
                }

                if (flatPosition == 0)
                    return 0;
            }

            // should not reach here
            throw new IndexOutOfBoundsException();
        }

        protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

        protected abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

        public abstract int getChildViewType(int groupPosition, int childPosition);

        public abstract int getGroupCount();

        public abstract int getChildCount(int groupPosition);

        public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
            this.onChildClickListener = onChildClickListener;
        }

        /**
         * The default only sets a click listener; an override that skips super leaves child rows
         * without it.
         */
        public void onBindChildViewHolder(CVH holder, final int groupPosition, final int childPosition) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener != null) {
                        onChildClickListener.onChildClick(groupPosition, childPosition);
                    }
                }
            });
        }

        /**
         * The group index is captured when the row is bound and used by the click listener.
         * Holders that extend ExpandableHolder get their indicator set to the current flag.
         */
        public void onBindGroupViewHolder(final GVH holder, final int groupPosition) {
            if (holder instanceof ExpandableHolder) {
                ExpandableHolder expandableHolder = (ExpandableHolder) holder;
                expandableHolder.setExpanded(isExpanded(groupPosition));
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked when the click happens, so repeated clicks alternate
                    // between collapse and expand.
                    if (isExpanded(groupPosition)) {
                        collapseGroup(groupPosition);
                        if (holder instanceof ExpandableHolder) {
                            ExpandableHolder expandableHolder = (ExpandableHolder) holder;
                            expandableHolder.collapse();
                        }
                    } else {
                        expandGroup(groupPosition);
                        if (holder instanceof ExpandableHolder) {
                            ExpandableHolder expandableHolder = (ExpandableHolder) holder;
                            expandableHolder.expand();
                        }
                    }
                }
            });
        }

    }

    public static class GroupHolder extends ExpandableHolder {

        ImageView indicator;
        TextView titleText;
        private boolean expanded;

        public GroupHolder(  Context context) {
            // Inflating with a null parent applies no layout params, so they are set explicitly
            // below.
            super(View.inflate(context, R.layout.template_expandable_grp_item, null));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            ));

            indicator = itemView.findViewById(R.id.carbon_groupExpandedIndicator);
            titleText = itemView.findViewById(R.id.carbon_groupText);
        }

        @Override
        public void expand() {
            // Every update frame of the 200 ms animation sets the up icon; the animated value
            // itself is not read.
            ValueAnimator rotation = ValueAnimator.ofFloat(0, 1);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setDuration(200);
            rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    indicator.setImageResource(R.drawable.ic_expand_more_up);
                }
            });
            rotation.start();

            expanded = true;
        }

        @Override
        public void collapse() {
            ValueAnimator rotation = ValueAnimator.ofFloat(1, 0);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setDuration(200);
            rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    indicator.setImageResource(R.drawable.ic_expand_more_down);
                }
            });
            rotation.start();

            expanded = false;
        }

        @Override
        public void setExpanded(boolean expanded) {
            if (expanded) {
                indicator.setImageResource(R.drawable.ic_expand_more_up);
            }
            else {
                indicator.setImageResource(R.drawable.ic_expand_more_down);
            }

            this.expanded = expanded;
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

    }

    /**
     * Group holders of this type are synced through setExpanded on bind and through expand or
     * collapse on click.
     */
    public static abstract class ExpandableHolder extends ViewHolder {

        public ExpandableHolder(View itemView) {
            super(itemView);
        }

        public abstract void expand();

        public abstract void setExpanded(boolean expanded);

        public abstract void collapse();

    }

    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }

    /**
     * Wraps RecyclerView's own state together with the expanded flags so that both survive a
     * parcel round trip.
     */
    static class SavedState implements Parcelable {

        /**
         * A marker that stands for "no super state". The public constructor turns it back into
         * null, and reading from a parcel turns null into it.
         */
        public static final SavedState EMPTY_STATE = new SavedState() {};

        Parcelable superState;
        SparseBooleanArray expandedState;

        SavedState() {
            superState = null;
        }

        SavedState(Parcelable superState) {
            this.superState = superState != EMPTY_STATE ? superState : null;
        }

        private SavedState(Parcel parcel) {
            // a missing super state is replaced by the empty marker state
            Parcelable parcelable = parcel.readParcelable(ExpandableRecyclerView.class.getClassLoader());
            superState = parcelable != null ? parcelable : EMPTY_STATE;

            expandedState = parcel.readSparseBooleanArray();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order, super state first and then the flags, must match the read order in
            // the parcel constructor.
            out.writeParcelable(superState, flags);
            out.writeSparseBooleanArray(expandedState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Parcelable getSuperState() {
            return superState;
        }

        /**
         * The Parcel framework reads the CREATOR field to rebuild SavedState instances from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return newSavedState(in);
            }

            public SavedState newSavedState(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }

            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }
        };

    }

}
