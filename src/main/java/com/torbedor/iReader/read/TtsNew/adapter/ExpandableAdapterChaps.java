/*
 * Backs a RecyclerView chapter list in which top-level chapters (mLevel 1) can fold away their
 * sub-chapters. The visible rows live in one flat list. Collapsing a group removes the rows that
 * follow it, or precede it when the order is reversed, and parks them in a CollapsedGroup keyed by
 * the group's id. Expanding reinserts them from there in id order. Binding styles each row from
 * shared adapter state: the current chapter, an optional ChapterFilter, the book's cache or
 * download status and the reversed flag, which expand and collapse also read to know on which side
 * of a group its children sit.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.DownloadableBook;
import com.torbedor.iReader.read.Book.LocalBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.ChapterItemBean;
import com.torbedor.iReader.read.TtsNew.fastscroll.FastScrollRecyclerView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSChapterPlayTrendsView;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter over a single flat row list. A group's children are the rows directly below it in normal
 * order, or directly above it in reversed order, up to the next level-1 row.
 */
public class ExpandableAdapterChaps extends RecyclerView.Adapter {
   protected LayoutInflater inflater;
   private final FastScrollRecyclerView recyclerView;
   private AbstractBook book;
   /**
    * Rows currently shown, in display order. Collapsed children are removed from here and kept
    * only in collapsedGroups.
    */
   private ArrayList<ChapterItemBean> chapters = new ArrayList<>();
   /**
    * One entry is added per collapse, holding the removed child beans and the id of their group.
    * expandGroup reads children back from here.
    */
   private final List<CollapsedGroup> collapsedGroups = new ArrayList<>();
   private ItemClickListener clickListener;
   private ItemLongClickListener longClickListener;

   private ChapterFilter chapterFilter;
   private ChapterItem currentChapter;
   /**
    * True while the rows are in reversed order. Expand and collapse use it to decide whether
    * children sit after or before their group.
    */
   private boolean reversed;
   /**
    * Shared by all instances. onBindViewHolder overwrites it with 10 dp on every bind before using
    * it.
    */
   private static int indentPx = Util.dipToPixel(APP.getAppContext(), 20);

   private static final int accentColor = APP.getResources().getColor(R.color.color_common_text_accent);

   /**
    * Handles the arrow clicks wired in onBindViewHolder. The click handler flips the group's
    * isExpand only after calling these.
    */
   private final ExpandListener expandListener = new ExpandListener() {
      @Override
      public void onExpand(ChapterItemBean group) {
         int targetId = group.mId;
         // The position falls back to 0 when the group id is not in the visible rows.
         int pos = 0;
         for(int i = 0; i < chapters.size(); i++) {
            if(chapters.get(i).mId == targetId) {
               pos = i;
               break;
            }
         }
         expandGroup(group, pos);
         // In reversed order the children are inserted at the group's own index, above it. When
         // that index is 0, the list is scrolled back to show the first row, which is now the
         // group's first child.
         if (reversed && pos == 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(0, 0);
         }
      }

      @Override
      public void onCollapse(ChapterItemBean group) {
         collapseGroup(group);
      }
   };

   /**
    * Builds one bean per chapter and marks it as having children when the next chapter's mLevel is
    * not 1. For example, levels [1,2,2,1] give true, true, false, false, and only level-1 rows use
    * this flag when binding. bookId is not read.
    */
   public ExpandableAdapterChaps(FastScrollRecyclerView parent, ArrayList<ChapterItem> items, int bookId, AbstractBook book) {
      if (items != null) {
         int count = items.size();
         for(int i = 0; i < count; i++) {
            ChapterItem chapterItem = items.get(i);
            boolean hasChildren = false;
            if (i + 1 < items.size() && items.get(i + 1).mLevel != 1) {
               hasChildren = true;
            }
            chapters.add(new ChapterItemBean(chapterItem, hasChildren, true, false));
         }
      }
      this.book = book;
      this.recyclerView = parent;
      inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   /**
    * 根据章节 ID，展开该章节所在的已折叠分组
    */
   private void expandForItem(ChapterItem targetItem) {
      if (targetItem == null) return;
      int targetId = targetItem.getId();
      
      boolean isExpand = false;
      int targetIndex = -1;
      ChapterItemBean targetParent = null;
      boolean found = false;

      // Looks in the visible rows first. A level-1 chapter reports its own isExpand, and a visible
      // sub-chapter counts as already expanded.
      for (int i = 0; i < chapters.size(); i++) {
         if (chapters.get(i).mId == targetId) {
            if (chapters.get(i).mLevel == 1) {
               isExpand = chapters.get(i).isExpand;
               if (!isExpand) {
                  targetParent = chapters.get(i);
               }
            } else {
               isExpand = true;
            }
            found = true;
            break;
         }
      }

      // A chapter that is not visible sits inside a collapsed group. This finds that group's id,
      // then the group's current row index.
      if (!found) {
         int parentId = -1;
         // 遍历探测折叠章节在哪个 Group 里面
         boolean f = false;
         for (com.torbedor.iReader.read.TtsNew.adapter.ExpandableAdapterChaps.CollapsedGroup group : collapsedGroups) {
            for (ChapterItemBean item : group.children) {
               if (item.mId == targetId) {
                  parentId = group.groupId;
                  f = true;
                  break;
               }
            }
            if (f) break;
         }
         
         if (parentId != -1) {
            for (int i = 0; i < chapters.size(); i++) {
               if (parentId == chapters.get(i).mId) {
                  targetParent = chapters.get(i);
                  targetIndex = i;
                  break;
               }
            }
         }
      }

      // targetIndex is set only by the collapsed-group search, so expansion happens only for a
      // chapter hidden in a collapsed group. The group is flagged expanded here because
      // expandGroup does not touch the group's own isExpand.
      if (!isExpand && targetParent != null && targetIndex != -1) {
         targetParent.isExpand = true;
         expandGroup(targetParent, targetIndex);
      }
   }

   /**
    * Reverses the visible rows in place. Collapsed children keep their stored order, and
    * expandGroup orders them on insertion.
    */
   private void reverseChapters() {
      if (null == this.chapters || this.chapters.isEmpty()) {
         return;
      }
      Collections.reverse(this.chapters);
   }

   /**
    * Drives the asset icon in onBindViewHolder. When selected is set, every icon is hidden;
    * otherwise ids lists chapters whose icon is hidden.
    */
   public static class ChapterFilter {
      public List<Integer> ids = new ArrayList();
      public boolean selected;
      public void addId(int id) {
         this.ids.add(id);
      }

   }

   /**
    * Called after a group's arrow toggles its state. It is empty here, and subclasses may override
    * it.
    */
   public void onItemToggled(ChapterItemBean group) {
   }

   public boolean isReversed() {
      return reversed;
   }

   /**
    * Reinserts the children parked for group, where i must be the group's current row index, and
    * reports q inserted rows. q stays 0 when no CollapsedGroup matches the group id.
    */
   public void expandGroup(ChapterItemBean group, int i) {
      if (group == null) {
         return;
      }
      int q = 0;
      if (!reversed) {
         for (CollapsedGroup collapsedGroup : collapsedGroups) {
            if (collapsedGroup.groupId == group.mId) {
               List<ChapterItemBean> children = collapsedGroup.children;
               int size = children.size();
               q = size;
               if (size > 1) {
                  ChapterItemBean chapterItemBean = children.get(0);
                  // 插入到同一位置会使顺序颠倒，因此按子章节的存储顺序选择遍历方向
                  if (chapterItemBean.mId > children.get(1).mId) {
                     for (ChapterItemBean child : children) {
                        child.isExpand = true;
                        chapters.add(i + 1, child);
                     }
                  } else {
                     // Children stored ascending, e.g. [5,6,7]: walking backward and inserting
                     // each at i + 1 also yields group,5,6,7.
                     for (int m = q - 1; m >= 0; m--) {
                        ChapterItemBean child2 = children.get(m);
                        child2.isExpand = true;
                        chapters.add(i + 1, child2);
                     }
                  }
               } else if (size == 1) {
                  ChapterItemBean child3 = children.get(0);
                  chapters.add(i + 1, child3);
               }
               break;
            }
         }
      } else {
         // Reversed order puts children above the group in descending id order. [7,6,5] inserted
         // at i walking backward gives 7,6,5,group, and [5,6,7] inserted forward gives the same.
         for (CollapsedGroup collapsedGroup : collapsedGroups) {
            if (collapsedGroup.groupId == group.mId) {
               List<ChapterItemBean> list = collapsedGroup.children;
               int size2 = list.size();
               q = size2;
               if (size2 > 1) {
                  ChapterItemBean chapterItemBean2 = list.get(0);
                  if (chapterItemBean2.mId > list.get(1).mId) {
                     for (int j = q - 1; j >= 0; j--) {
                        ChapterItemBean child4 = list.get(j);
                        child4.isExpand = true;
                        chapters.add(i, child4);
                     }
                  } else {
                     for (ChapterItemBean child5 : list) {
                        child5.isExpand = true;
                        chapters.add(i, child5);
                     }
                  }
               } else if (size2 == 1) {
                  ChapterItemBean child6 = list.get(0);
                  chapters.add(i, child6);
               }
               break;
            }
         }
      }
      // In normal order the insertion starts after the group. In reversed order it starts at the
      // group's old index, which pushes the group down by q rows.
      notifyItemRangeInserted(reversed ? i : i + 1, q);
   }

   public ArrayList<ChapterItemBean> getChapters() {
      return chapters;
   }

   /**
    * Walks upward from the row before the chapter to the nearest level-1 row; an unknown id starts
    * from the last row. -2 means the list is empty or no level-1 row lies above. For rows g1(id
    * 1), c(id 5), g2(id 9), both chapterId 5 and chapterId 9 return 1, since the scan begins above
    * the given row.
    */
   public int findParentId(int chapterId) {
      if (getItemCount() == 0) {
         return -2;
      }
      int chapterPos = chapters.size() - 1;
      for (int m = 0; m < chapters.size(); m++) {
         if (chapters.get(m).mId == chapterId) {
            chapterPos = m;
            break;
         }
      }
      for (int m = chapterPos - 1; m >= 0; m--) {
         ChapterItemBean chapterItemBean = chapters.get(m);
         if (chapterItemBean.mLevel == 1) {
            return chapterItemBean.mId;
         }
      }
      return -2;
   }

   /**
    * Same upward scan as findParentId, but it returns the group's name, or null where findParentId
    * returns -2.
    */
   public String findParentName(int id) {
      if (getItemCount() == 0) {
         return null;
      }
      int chapterPos = chapters.size() - 1;
      for (int m = 0; m < chapters.size(); m++) {
         if (chapters.get(m).mId == id) {
            chapterPos = m;
            break;
         }
      }
      for (int m = chapterPos - 1; m >= 0; m--) {
         ChapterItemBean chapterItemBean = chapters.get(m);
         if (chapterItemBean.mLevel == 1) {
            return chapterItemBean.mName;
         }
      }
      return null;
   }

   public ChapterItemBean getChapter(int position) {
      return chapters.get(position);
   }

    @Override
    public int getItemCount() {
        if (this.chapters != null) {
            return chapters.size();
        }
        return 0;
    }

   protected void collapseGroup(ChapterItemBean group) {
      int i = 0;
      // The group index falls back to 0 when the group id is not visible.
      for(int s = 0; s < chapters.size(); s++) {
         if(chapters.get(s).mId == group.mId) {
            i = s;
            break;
         }
      }
      int start;
      int count = 0;
      if (!reversed) {
         start = i + 1;
         // Counts the consecutive non-level-1 rows after the group and marks each as not expanded.
         for (int j = start; j < this.chapters.size(); j++) {
            ChapterItemBean chapterItemBean = this.chapters.get(j);
            if (chapterItemBean.mLevel == 1) {
               break;
            }
            chapterItemBean.isExpand = false;
            count++;
         }
      } else {
         start = i - 1;
         for (int j = start; j >= 0; j--) {
            ChapterItemBean chapterItemBean = this.chapters.get(j);
            if (chapterItemBean.mLevel == 1) {
               break;
            }
            chapterItemBean.isExpand = false;
            count++;
         }
      }
      List<ChapterItemBean> children = new ArrayList();
      if(!reversed) {
         // Removing from the highest index down keeps the lower indexes valid. The children
         // therefore end up in reverse display order, e.g. rows 5,6,7 are stored as [7,6,5].
         for (int j2 = start + count - 1; j2 >= start; j2--) {
            children.add(this.chapters.remove(j2));
         }
         // start - 1 is the group's own row, which the removals after it did not shift.
         int groupId = this.chapters.get(start - 1).mId;
         CollapsedGroup collapsedGroup = new CollapsedGroup(groupId, children);
         this.collapsedGroups.add(collapsedGroup);
         notifyItemRangeRemoved(start, count);
         return;
      }

      // In reversed order the children occupy end..start above the group. Removing from start
      // downward stores them nearest-first, e.g. 7,6,5 shown above the group are stored as
      // [5,6,7].
      int end = Math.max(start - count + 1, 0);
      // This is read before the removals below, which shift the group's row up by count.
      int groupId2 = this.chapters.get(i).mId;
      String chapterName = this.chapters.get(i).mName;
      for (int j = start; j >= end; j--) {
         children.add(this.chapters.remove(j));
      }
      CollapsedGroup collapsedGroup = new CollapsedGroup(groupId2, children);
      this.collapsedGroups.add(collapsedGroup);
      notifyItemRangeRemoved(end, count);
   }

   public void setItemClickListener(ItemClickListener itemClickListener) {
      clickListener = itemClickListener;
   }

   /**
    * Rebinds every row so the asset icons follow the new filter.
    */
   public void setChapterFilter(ChapterFilter filter) {
      chapterFilter = filter;
      notifyDataSetChanged();
   }

    /**
     * Rebuilds the rows the same way the constructor does but sends no change notification, so the
     * caller must notify the adapter. collapsedGroups and the reversed flag are left unchanged.
     */
    public void updateChapters(ArrayList<ChapterItem> items, int bookId, AbstractBook book) {
        if (this.chapters == null) {
            this.chapters = new ArrayList();
        } else {
            this.chapters.clear();
        }
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ChapterItem chapterItem = items.get(i);
                boolean hasChildren = false;
                if (i + 1 < items.size() && items.get(i + 1).mLevel != 1) {
                    hasChildren = true;
                }
                this.chapters.add(new ChapterItemBean(chapterItem, hasChildren, true, false));
            }
        }
        this.book = book;
    }

   public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
      longClickListener = itemLongClickListener;
   }

   /**
    * Flips the flag and the row order together, then rebinds every row. This keeps arrow rotation
    * and the positions held by the click listeners in line with the new order.
    */
   public void toggleReverse() {
      reversed = !reversed;
      reverseChapters();
      notifyItemRangeChanged(0, getItemCount());
   }

   /**
    * Records the chapter used for highlighting and icon hiding, and expands its group if the
    * chapter is folded away. The only change notification is the one expandGroup sends.
    */
   public void setCurrentChapter(ChapterItem chapter) {
      currentChapter = chapter;
      expandForItem(chapter);
   }

    /**
     * Styles a row from its bean plus adapter state. Each branch sets visibility and padding
     * explicitly because holders are reused across rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final ChapterHolder holder = (ChapterHolder) viewHolder;
        final ChapterItemBean item = this.chapters.get(i);
        if (item != null) {
            String text = item.mName;
            // With the language option on, the title passes through core.convertStrFanJian with
            // mode 1 before display.
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                text = core.convertStrFanJian(item.mName, 1);
            }
            holder.titleView.setText(text);
            // The asset icon shows only when a filter is set and not selected, and the book has a
            // positive id. The chapter must also be outside the filter ids, not current, and
            // either missing, uncached in a local book or not downloaded.
            if (chapterFilter != null) {
                if (chapterFilter.selected) {
                    holder.assetIcon.setVisibility(View.GONE);
                } else if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                    // Filter ids are compared with mId + 1, so chapter mId 4 matches filter id 5.
                    if (chapterFilter.ids.contains(item.mId + 1)) {
                        holder.assetIcon.setVisibility(View.GONE);
                    } else {
                        holder.assetIcon.setVisibility(View.VISIBLE);
                    }
                    if (currentChapter != null && currentChapter.getId() == item.mId) {
                        holder.assetIcon.setVisibility(View.GONE);
                    }
                    if (!item.mMissing) {
                        if (!(this.book instanceof LocalBook) || !LocalBook.isChapterNotCached(this.book.getBookItem().mFile, item.mId)) {
                            if (!(this.book instanceof DownloadableBook) || !((DownloadableBook) book).isChapterNotDownloaded(item.mId)) {
                                holder.assetIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    holder.assetIcon.setVisibility(View.GONE);
                }
            } else {
                holder.assetIcon.setVisibility(View.GONE);
            }
            // The indent grows 10 dp per level below 1: level 1 gets 0 and level 3 gets 20 dp.
            indentPx = Util.dipToPixel(APP.getAppContext(), 10);
            holder.itemView.setPadding((item.mLevel - 1) * indentPx, 0, 0, 0);
            // Sub-chapters never get an arrow, so only level-1 rows with children can expand or
            // collapse.
            if (item.mLevel > 1) {
                holder.contentLayout.setPadding(Util.dipToPixel2(20), 0, 0, 0);
                holder.expandContainer.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.GONE);
            } else if (item.hasChildren) {
                holder.contentLayout.setPadding(0, 0, 0, 0);
                holder.expandContainer.setVisibility(View.VISIBLE);
                holder.expandContainer.setPadding(Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
                holder.expandIcon.setAlpha(0.5f);
                holder.expandIcon.setVisibility(View.VISIBLE);
                if (item.isExpand) {
                    // The arrow rotates to 180 when expanded in normal order and 0 in reversed
                    // order. It rotates to 90 when collapsed.
                    holder.expandIcon.setRotation(reversed ? 0 : 180);
                } else {
                    holder.expandIcon.setRotation(90);
                }
                holder.expandContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Reads the state before flipping it, so a click on an expanded group
                        // collapses it.
                        if (item.isExpand) {
                            holder.expandIcon.setRotation(90);
                            expandListener.onCollapse(item);
                        } else {
                            holder.expandIcon.setRotation(reversed ? 0 : 180);
                            expandListener.onExpand(item);
                        }
                        item.isExpand = !item.isExpand;
                        onItemToggled(item);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                holder.contentLayout.setPadding(Util.dipToPixel2(20), 0, 0, 0);
                holder.expandContainer.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.INVISIBLE);
            }
            // Passes the position this row was bound at to the click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, i);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Long clicks stay unconsumed when no listener is set.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        return longClickListener.onItemLongClick(v, i);
                    }
                    return false;
                }
            });
            holder.bind(item);
            limitTitleWidth(holder);
            holder.itemView.setTag(holder);
        }
    }

    /**
     * Lifts any max width on the title, posted to run after the content layout's queued work.
     */
    private void limitTitleWidth(final ChapterHolder holder) {
        holder.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                holder.titleView.setMaxWidth(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * All rows share one layout and one view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.pop_read_chap_item, parent, false);
        return new ChapterHolder(itemView);
    }

   public interface ExpandListener {
      void onCollapse(ChapterItemBean group);

      void onExpand(ChapterItemBean group);
   }

   public interface ItemClickListener {
      void onItemClick(View view, int position);
   }

   public interface ItemLongClickListener {
      boolean onItemLongClick(View view, int position);
   }

   /**
    * Children removed by one collapse, keyed by the id of their level-1 group.
    */
   static class CollapsedGroup {
      public List<ChapterItemBean> children;
      public int groupId;

      public CollapsedGroup(int groupId2, List<ChapterItemBean> children2) {
         groupId = groupId2;
         children = children2;
      }
   }

    /**
     * Holds the row's views. As an inner class it reads currentChapter and book from the adapter
     * when binding.
     */
    public class ChapterHolder extends RecyclerView.ViewHolder {
        ImageView assetIcon;
        TextView titleView;
        FrameLayout expandContainer;
        ImageView expandIcon;
        LinearLayout contentLayout;
        ImageView dividerView;
        public ChapterItemBean chapterBean;
        TTSChapterPlayTrendsView playTrendsView;

        public ChapterHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.item_content_id);
            this.expandContainer = (FrameLayout) v.findViewById(R.id.fl_item_expand_btn);
            this.expandIcon = (ImageView) v.findViewById(R.id.item_expand_btn);
            this.assetIcon = (ImageView) v.findViewById(R.id.item_asset);
            this.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
            this.dividerView = (ImageView) v.findViewById(R.id.item_div);
            this.playTrendsView = v.findViewById(R.id.id_playlist_trends);
        }

        /**
         * Highlights the current chapter with an orange title and the play-trend view, animated
         * only while isPlaying. Other rows hide and stop that view and dim their title as needed.
         */
        public void bind(ChapterItemBean chapterBean) {
            this.chapterBean = chapterBean;
            if (currentChapter != null && currentChapter.getId() == chapterBean.mId) {
                this.titleView.setTextColor(this.playTrendsView.getContext().getResources().getColor(R.color.color_FF9600));
                this.playTrendsView.setLineWidth(Util.dipToPixel2(1.5f));
                this.playTrendsView.setLineCount(4);
                this.playTrendsView.setVisibility(View.VISIBLE);
                if (chapterBean.isPlaying) {
                    this.playTrendsView.startPlayAnimation();
                } else {
                    this.playTrendsView.stopPlayAnimation();
                }
            } else {
                this.playTrendsView.setVisibility(View.GONE);
                this.playTrendsView.stopPlayAnimation();
                // 缺失、当前章节或不可用的章节标题置灰
                float alpha = 0.4f;
                // Full opacity requires the chapter to be present and not current. It must also be
                // cached when the book is local and downloaded when the book is downloadable;
                // otherwise the title keeps 0.4 alpha.
                if (!chapterBean.mMissing
                        && (currentChapter == null || currentChapter.getId() != chapterBean.mId)
                        && (!(book instanceof LocalBook) || !LocalBook.isChapterNotCached(book.getBookItem().mFile, chapterBean.mId))
                        && (!(book instanceof DownloadableBook) || !((DownloadableBook) book).isChapterNotDownloaded(chapterBean.mId))) {
                    alpha = 1.0f;
                }
                this.titleView.setTextColor(ReadViewRefresher.applyAlpha(this.itemView.getResources().getColor(R.color.color_333333), alpha));
            }
            // Tints the asset icon on every bind with theme_bg2 at 0.25 alpha, whether or not the
            // icon is shown.
            ReadViewRefresher.tintImage(this.assetIcon, ReadViewRefresher.getThemeColor("theme_bg2", 0.25f));
        }
    }
}
