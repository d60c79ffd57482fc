/*
 * Shows a drill-down list of attribute nodes in a RecyclerView, keeping each level as a list on a
 * stack whose top is the visible list. The constructor pushes a starting level built from the
 * given nodes and their parents. Tapping a row's expand button pushes a level of that node and its
 * children, and navigateBack pops one. Every stack change goes through refreshVisibleNodes, which
 * notifies the NodeListListener and redraws. Selecting a row posts two EventBus events carrying
 * the node's string value, with folder and attribute uuids read from the host's body map fragment.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.app.model.event.FFTMAttributeValueEvent;
import com.bradero.connext.app.model.event.FFTMBodyMapEvent;
import com.fujifilmusa.medical.connext.R;

import app.auth.EmptyCheck;

import com.google.common.base.CharMatcher;

import org.greenrobot.eventbus.EventBus;

import app.listener.NodeListListener;

import app.util.UiUtils;

import app.ui.binding.BodyMapDialogListItemBinding;

import app.encounter.attributes.BodyMapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AttributeNodeAdapter extends RecyclerView.Adapter {

    /**
     * Holds one List of AttributeNode per navigation level; the bottom entry is the starting level
     * and navigateBack never pops it.
     */
    private final Stack navigationStack = new Stack();
    private final NodeListListener listener;
    /**
     * Always the list on top of navigationStack, and set only by refreshVisibleNodes; it becomes
     * an empty list only if the stack is empty.
     */
    private List visibleNodes;
    private final LayoutInflater inflater;
    /**
     * The context passed to the constructor, cast; it supplies folderUuid and attributeUuid for
     * the selection events.
     */
    private final BodyMapProvider host;

    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind so taps act on the node currently shown; while null, as before
         * the first bind, taps do nothing.
         */
        NodeClickListener clickListener = null;

        private final BodyMapDialogListItemBinding binding;

        NodeViewHolder(final BodyMapDialogListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(this::onNodeClick);
            binding.moreSelectionButton.setOnClickListener(this::onExpandClick);
        }

        public ImageButton getExpandButton() {
            return binding.moreSelectionButton;
        }

        public View getIndentView() { return binding.bodyMapRowSpacerView; }

        public TextView getLabel() {
            return binding.listItemText;
        }

        void onExpandClick(View view) {
            if (clickListener != null)
                clickListener.onExpand();
        }

        void onNodeClick(View view) {
            if (clickListener != null)
                clickListener.onSelect();
        }
    }

    public interface NodeClickListener {
        void onSelect();

        void onExpand();
    }

    /**
     * The context must implement BodyMapProvider, or the cast throws ClassCastException. Each
     * node's parent is added before the node itself and duplicates are skipped, so selected nodes
     * A.B and A.C whose parent is node A give the starting level [A, A.B, A.C].
     */
    AttributeNodeAdapter(final Context context, List selectedNodeList, final NodeListListener listener) {
        host = (BodyMapProvider) context;
        this.listener = listener;

        if (selectedNodeList == null || selectedNodeList.size() == 0)
            selectedNodeList = new ArrayList();

        List<AttributeNode> selectedNodes = new ArrayList<>();

        for (Object n : selectedNodeList) {
            AttributeNode node = (AttributeNode) n;
            if (node.parent != null && !selectedNodes.contains(node.parent))
                selectedNodes.add(node.parent);
            if (!selectedNodes.contains(node))
                selectedNodes.add(node);
        }

        // Start out with the selected nodes and their parents
        navigationStack.push(selectedNodes);
        // The listener is already called here, during construction, before the caller holds a
        // reference to this adapter.
        refreshVisibleNodes();

        // Precache the layout inflater
        inflater = LayoutInflater.from(context);
    }

    /**
     * Counts the dots in a path as its depth, e.g. "a.b.c" gives 2; an empty path gives 0.
     */
    private int depthOf(String path) {
        return EmptyCheck.isNotEmptyString(path) ? CharMatcher.is('.').countIn(path) : 0;
    }

    /**
     * Despite the name, checks the parent of the given path: true only when some visible node's
     * path equals AttributeNode.getParentPackage(path), and false whenever that parent path is
     * empty.
     */
    private boolean containsPath(String path) {
        String parentPath = AttributeNode.getParentPackage(path);
        if (EmptyCheck.isNotEmptyString(parentPath)) {
            for (Object n : visibleNodes) {
                if (parentPath.equals(((AttributeNode) n).getAttributeValue().getNodePath()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Notifies the listener before notifyDataSetChanged, so a listener reading isAtRoot already
     * sees the new level.
     */
    private void refreshVisibleNodes() {
        if (navigationStack.isEmpty())
            visibleNodes = new ArrayList<>();
        else
            visibleNodes = (List) navigationStack.peek();

        if (listener != null)
            listener.onNodeListChanged();

        notifyDataSetChanged();
    }

    /**
     * Does nothing at the starting level, so the list the constructor pushed always remains.
     */
    public void navigateBack() {
        if (isAtRoot())
            return;

        navigationStack.pop();
        refreshVisibleNodes();
    }

    /**
     * True with only the starting level on the stack, or with an empty stack.
     */
    public boolean isAtRoot() {
        return navigationStack.size() <= 1;
    }

    /**
     * Binds one row: installs the click listener for this node, indents the row by its adjusted
     * depth, sets the label and decides the expand button. A node whose value is null leaves the
     * row untouched.
     */
    public void bindNode(NodeViewHolder holder, int position) {
        AttributeNode node = ((AttributeNode) visibleNodes.get(position));
        AttributeValue value = node.getAttributeValue();

        if (value == null) {
            return;
        }

        holder.clickListener = new NodeClickListener() {
            @Override
            public void onSelect() {
                // Both uuids stay null when the host or its body map fragment is missing; the
                // events are still posted.
                String folderUuid = null, attributeUuid = null;
                if (host != null && host.getBodyMapFragment() != null) {
                    folderUuid = host.getBodyMapFragment().folderUuid;
                    attributeUuid = host.getBodyMapFragment().attributeUuid;
                }

                // The first event carries only the value, and BodyMapFragment reacts to it by
                // dismissing the selector or finishing its activity; the second carries the folder
                // and attribute context.
                EventBus.getDefault().post(new FFTMBodyMapEvent(AttributeNodeAdapter.this, null, null, value.getStringValue()));
                EventBus.getDefault().post(new FFTMAttributeValueEvent(AttributeNodeAdapter.this, folderUuid, attributeUuid, value.getStringValue()));
            }

            @Override
            public void onExpand() {
                // The new level holds the tapped node first, then each distinct child; the sort
                // then orders them by path depth and string value.
                List<AttributeNode> selectedNodes = new ArrayList<>();
                selectedNodes.add(node);

                if (node.children.size() > 0) {
                    for (Object child : node.children) {
                        if (!selectedNodes.contains(child))
                            selectedNodes.add((AttributeNode) child);
                    }
                }

                selectedNodes.sort((o1, o2) -> compareNodes(o1, o2));

                // Update the adapter
                navigationStack.push(selectedNodes);
                refreshVisibleNodes();
            }

            // Shallower paths sort first, e.g. depth 1 before depth 2; equal depths are ordered by
            // string value. Null nodes or values compare equal.
            private int compareNodes(AttributeNode o1, AttributeNode o2) {
                if (o1 == null || o2 == null || o1.getAttributeValue() == null || o2.getAttributeValue() == null)
                    return 0;

                int depth1 = depthOf(o1.getAttributeValue().getNodePath());
                int depth2 = depthOf(o2.getAttributeValue().getNodePath());
                if (depth1 != depth2)
                    return (depth1 > depth2) ? 1 : -1;
                else
                    return o1.getAttributeValue().getStringValue().compareTo(o2.getAttributeValue().getStringValue());
            }
        };

        // A flagged node at depth 2 whose parent is not in the visible list is shifted one level
        // left; otherwise a child of such a flagged, unlisted depth-2 parent is shifted instead.
        // For example, a flagged node at a.b.c with no visible a.b ends at depth 1, a 15 dp
        // indent.
        int depth = depthOf(value.getNodePath());
        boolean listHasPath = containsPath(value.getNodePath());
        if (node.isFlagged() && !listHasPath && depth == 2)
            depth -= 1;
        else if (node.parent != null) {
            AttributeValue parentValue = node.parent.getAttributeValue();
            if (parentValue != null) {
                int parentDepth = depthOf(parentValue.getNodePath());
                if (node.parent.isFlagged() && !containsPath(parentValue.getNodePath()) && parentDepth == 2)
                    depth -= 1;
            }
        }

        // Indent is 15 dp per level, so depth 2 gives 30 dp.
        if (depth > 0) {
            int indentSize = UiUtils.dpToPxApp(depth * 15);
            ViewGroup.LayoutParams layoutParams = holder.getIndentView().getLayoutParams();
            layoutParams.width = indentSize;
            holder.getIndentView().setLayoutParams(layoutParams);
        } else {
            // Back to the layout's 16 dp, as a newly inflated row has.
            ViewGroup.LayoutParams layoutParams = holder.getIndentView().getLayoutParams();
            layoutParams.width = UiUtils.dpToPxApp(16);
            holder.getIndentView().setLayoutParams(layoutParams);
        }

        holder.getLabel().setText(value.getStringValue());

        // Show/hide the expand button
        boolean showExpand = false;
        // Only nodes with children get the button, except row 0 on any level past the starting
        // one; onExpand's sort puts the shallowest path first, which is normally the node that was
        // expanded.
        if (value.hasChildren() && !(navigationStack.size() > 1 && position == 0))
            showExpand = true;

        if (showExpand) {
            // Flagged nodes whose parent is not listed get the light icon, and show it only at the
            // starting level.
            if (node.isFlagged() && !listHasPath) {
                holder.getExpandButton().setImageResource(R.drawable.ic_more_light);

                if (navigationStack.size() > 1)
                    holder.getExpandButton().setVisibility(View.GONE);
                else
                    holder.getExpandButton().setVisibility(View.VISIBLE);
            } else {
                holder.getExpandButton().setImageResource(R.drawable.ic_arrow_right_dark);
                holder.getExpandButton().setVisibility(View.VISIBLE);
            }
        } else {
            holder.getExpandButton().setVisibility(View.GONE);
        }
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BodyMapDialogListItemBinding binding = BodyMapDialogListItemBinding.inflate(inflater, parent, false);
        return new NodeViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates NodeViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNode((NodeViewHolder) holder, position);
    }
}
