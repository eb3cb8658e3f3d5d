package com.dj.cihuai.widget;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down of the folders from the storage root down to the current folder, each indented by
 * its level; tapping one reports its node.
 */
public class FileTreeView extends PopupWindow {

    public static class TreeNode {
        public String name;
        public String path;
        public int level;
        public boolean expanded;
    }

    public interface TreeNodeClickListener {
        void onNodeClick(TreeNode node);
    }

    private final Application application;
    private final List<TreeNode> nodes = new ArrayList<>();
    private final ListView listView;
    private TreeNodeClickListener listener;

    /** contentView: the tree's layout (a ListView is put into it); nodes: the first nodes, or null. */
    public FileTreeView(View contentView, List<TreeNode> initialNodes, Application application, boolean includeHidden) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.application = application;
        if (initialNodes != null) {
            nodes.addAll(initialNodes);
        }
        ListView found = findListView(contentView);
        if (found == null) {
            found = new ListView(application);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).addView(found);
            } else {
                FrameLayout frame = new FrameLayout(application);
                frame.addView(found);
                contentView = frame;
            }
        }
        listView = found;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null && position >= 0 && position < nodes.size()) {
                listener.onNodeClick(nodes.get(position));
            }
        });
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Adds a node; atTop puts it before the others (the walk goes from the folder up to the root). */
    public void addNode(TreeNode node, boolean atTop) {
        if (atTop) {
            nodes.add(0, node);
        } else {
            nodes.add(node);
        }
    }

    public void setOnNodeClickListener(TreeNodeClickListener listener) {
        this.listener = listener;
    }

    /** Marks the node one level above the given one (the last node the walk added) as checked. */
    public void setSelectedLevel(int level) {
        for (int i = 0; i < nodes.size(); i++) {
            listView.setItemChecked(i, nodes.get(i).level == level + 1);
        }
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the nodes as they are now. */
    public void refresh() {
        int minLevel = Integer.MAX_VALUE;
        for (TreeNode n : nodes) {
            minLevel = Math.min(minLevel, n.level);
        }
        final int base = minLevel == Integer.MAX_VALUE ? 0 : minLevel;
        final int indent = (int) (16 * application.getResources().getDisplayMetrics().density);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<TreeNode>(application, android.R.layout.simple_list_item_1, nodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                TreeNode node = getItem(position);
                view.setText(node.name == null || node.name.isEmpty() ? node.path : node.name);
                view.setPadding(indent * (node.level - base + 1), view.getPaddingTop(), view.getPaddingRight(),
                        view.getPaddingBottom());
                return view;
            }
        });
    }
}
