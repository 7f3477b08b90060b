/*
 * Builds a flat list of detail rows for one EnrolledClass and binds them into a RecyclerView. The
 * constructor turns the class into ClassDetailListItem objects in display order. getItemViewType
 * maps each item to one of five view types, onCreateViewHolder inflates a matching layout, and
 * onBindViewHolder copies the item's text, icon, grade and click listener into the holder. The
 * item list is fixed once built, so the item count and types do not change after construction.
 */
package edu.sellania.its.gateway.portalview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.sellania.api.client.user.model.EnrolledClass;
import edu.sellania.api.client.user.model.Instructor;
import edu.sellania.api.client.user.model.MeetingPattern;
import edu.sellania.its.gateway.R;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailListAdapter extends RecyclerView.Adapter<ClassDetailListAdapter.ViewHolder> {

    private Resources resources;
    private Context context;
    private List<ClassDetailListItem> itemList;

    /**
     * View type ids returned by getItemViewType; each one has its own branch in
     * onCreateViewHolder.
     */
    private static final int REGULAR_ITEM = 0;
    private static final int CLICKABLE_ITEM = 1;
    private static final int GRADE_ITEM = 2;
    private static final int DIVIDER = 3;
    private static final int TITLE_ITEM = 4;

    /**
     * Row order is title, divider, a time row and a place row for each meeting pattern, divider,
     * instructor email, and then a divider and a grade row only when the grade is a non-empty
     * string. For example, two meeting patterns and grade "A" give 1 + 1 + 4 + 1 + 1 + 2 = 10
     * rows; with an empty grade the last two are left out, giving 8. The meeting pattern array,
     * the grade information and the grade must be non-null, or construction throws.
     */
    public ClassDetailListAdapter(EnrolledClass enrolledClass, Context context) {
        resources = context.getResources();
        this.context = context;
        itemList = new ArrayList<>();

        // Title item
        itemList.add(getClassTitle(enrolledClass));
        itemList.add(ClassDetailListItem.createDivider());

        // Meeting info items
        MeetingPattern[] meetingPatterns = enrolledClass.getMeetingPatterns();
        // Each pattern adds exactly two rows, which keeps its time and place next to each other.
        for (MeetingPattern meetingPattern : meetingPatterns) {
            itemList.add(getMeetingTime(meetingPattern));
            itemList.add(getMeetingPlace(meetingPattern));
        }
        itemList.add(ClassDetailListItem.createDivider());

        // prof info item
        itemList.add(getProfessorEmail(enrolledClass.getInstructor()));

        // grade info item
        if (!enrolledClass.getGradeInformation().getGrade().equals("")) {
            itemList.add(ClassDetailListItem.createDivider());
            itemList.add(getGrade(enrolledClass));
        }
    }

    private ClassDetailListItem getClassTitle(EnrolledClass enrolledClass) {
        // The title line carries suffixes such as " (Lab)" or " (Dropped)" from ClassesData; the
        // catalog description becomes the second line.
        String classTitle = ClassesData.makeFriendlyClassLabel(enrolledClass);
        String classDescription = enrolledClass.getCourseCatalogDescription();
        return new ClassDetailListItem.TitleListItem(classTitle, classDescription);
    }

    private ClassDetailListItem getMeetingTime(MeetingPattern meetingPattern) {
        Drawable drawable = getDrawable(R.drawable.vector_time);
        String primaryText = ClassesData.makeFriendlyDayString(meetingPattern);
        // The times are joined as the model returns them; for example, start 9:10 and end 10:00
        // give "9:10 - 10:00".
        String secondaryText = meetingPattern.getStartTime() + " - " + meetingPattern
                .getEndTime();
        return new ClassDetailListItem(drawable, primaryText, secondaryText);
    }

    private ClassDetailListItem getMeetingPlace(MeetingPattern meetingPattern) {
        Drawable drawable = getDrawable(R.drawable.vector_map);
        // The place row keeps the whole pattern and the context, so a tap on it can open the map
        // for its building.
        return new ClassDetailListItem.MapListItem(drawable, meetingPattern, context);
    }

    private ClassDetailListItem getProfessorEmail(Instructor instructor) {
        Drawable drawable = getDrawable(R.drawable.vector_email);
        String name = instructor.getName();
        String email = instructor.getEmail();
        return new ClassDetailListItem.EmailListItem(drawable, name, email, context);
    }

    private ClassDetailListItem getGrade(EnrolledClass enrolledClass) {
        String grade = enrolledClass.getGradeInformation().getGrade();
        if (grade.equals("")){
            grade = "None";
        }
        return new ClassDetailListItem.GradeListItem(grade);
    }

    private Drawable getDrawable(int resId) {
        // Icons load through the support library's drawable manager, which can inflate vector
        // drawable resources on platform versions without native vector support.
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type id outside the five constants, and getItemViewType returns no
        // other id.
        ViewHolder result = null;

        if (viewType == REGULAR_ITEM) {
            result = createRegularViewHolder(parent);

        } else if (viewType == TITLE_ITEM) {
            result = createTitleViewHolder(parent);

        } else if (viewType == CLICKABLE_ITEM) {
            result = createClickableViewHolder(parent);

        } else if (viewType == DIVIDER) {
            result = createDividerViewHolder(parent);

        } else if (viewType == GRADE_ITEM) {
            result = createGradeViewHolder(parent);

        }
        return result;
    }

    private ViewHolder createRegularViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent
                .getContext()).inflate(R.layout.class_detail_list_item, parent, false);

        TextView primaryLineTextView = (TextView) root.findViewById(R.id
                .class_detail_primary_text);
        TextView secondaryLineTextView = (TextView) root.findViewById(R.id
                .class_detail_secondary_text);
        ImageView imageView = (ImageView) root.findViewById(R.id.class_detail_image);

        return new ViewHolder(root, primaryLineTextView, secondaryLineTextView, imageView);
    }

    private ViewHolder createTitleViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent
                .getContext()).inflate(R.layout.class_detail_title_item, parent, false);

        TextView primaryLineTextView = (TextView) root.findViewById(R.id
                .class_title);
        TextView secondaryLineTextView = (TextView) root.findViewById(R.id
                .class_description);

        return new ViewHolder.Title(root, primaryLineTextView, secondaryLineTextView);
    }

    private ViewHolder createClickableViewHolder(ViewGroup parent) {

        ViewHolder result = createRegularViewHolder(parent);
        // Uses the regular layout; the only difference is that the whole row reacts to taps, and
        // onBindViewHolder attaches the listener.
        result.itemView.setClickable(true);

        return result;
    }

    private ViewHolder createDividerViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent
                .getContext()).inflate(R.layout.list_divider_line_keyline2, parent, false);

        // Has no child views: the null text view is what marks this holder as a divider.
        return new ViewHolder(root, null, null, null);
    }

    private ViewHolder createGradeViewHolder(ViewGroup parent) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent
                .getContext()).inflate(R.layout.class_detail_grade_item, parent, false);

        TextView primaryLineTextView = (TextView) root.findViewById(R.id
                .class_detail_primary_text);
        TextView secondaryLineTextView = (TextView) root.findViewById(R.id
                .class_detail_secondary_text);
        TextView gradeTextView = (TextView) root.findViewById(R.id.class_detail_grade);

        // The grade layout has no image, so the holder's imageView stays null.
        return new ViewHolder.GradeViewHolder(root, primaryLineTextView, secondaryLineTextView,
                gradeTextView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // this is responsible for updating the icon and drawable
        ClassDetailListItem currentItem = itemList.get(position);

        // Dividers need no binding, because their holders have no views to fill.
        if (!currentItem.isDivider()) {
            Drawable drawable = currentItem.drawable;

            if (currentItem.isClickable()) {
                // Only clickable items get a listener here. Clickable rows have their own view
                // type, so a recycled clickable holder is rebound to another clickable item and
                // its listener is replaced.
                holder.itemView.setOnClickListener((ClassDetailListItem.ClickableListItem) currentItem);
            }

            if (currentItem.isGradeItem()) {
                // The cast holds because grade items get GRADE_ITEM as their type and therefore
                // always receive a GradeViewHolder.
                ViewHolder.GradeViewHolder gradeViewHolder = (ViewHolder.GradeViewHolder) holder;
                gradeViewHolder.gradeBadge.setText(((ClassDetailListItem.GradeListItem)
                        currentItem).grade);
            } else {
                // Title holders have no image view and are skipped. For regular and clickable
                // rows, the image is hidden when the item has no icon, so a recycled row does not
                // keep showing its old icon.
                if (holder.imageView != null) {
                    if (drawable != null) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageDrawable(drawable);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                }
            }

            // Runs for every non-divider type: title rows show the label and description, grade
            // rows show "Grade" and the grade, and the other rows show their two text lines.
            holder.primaryTextView.setText(currentItem.primaryLineText);
            holder.secondaryTextView.setText(currentItem.secondaryLineText);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Divider is tested first because a divider is a plain ClassDetailListItem that is
        // recognised only by its null text; the other items fall through the instanceof checks,
        // and plain time rows end as REGULAR_ITEM. For example, a MapListItem gives CLICKABLE_ITEM
        // and a TitleListItem gives TITLE_ITEM.
        return itemList.get(position).isDivider() ? DIVIDER
                : itemList.get(position).isClickable() ? CLICKABLE_ITEM
                : itemList.get(position).isGradeItem() ? GRADE_ITEM
                : itemList.get(position).isTitle() ? TITLE_ITEM
                : REGULAR_ITEM;
    }

    // view holders

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set per layout: dividers leave all three views null, and title and grade holders leave
         * imageView null.
         */
        TextView primaryTextView, secondaryTextView;
        ImageView imageView;

        public ViewHolder(View root, TextView mainLine, TextView secondaryLine, ImageView image) {
            super(root);
            this.primaryTextView = mainLine;
            this.secondaryTextView = secondaryLine;
            this.imageView = image;
        }

        public boolean isDivider() {
            // Divider holders are created without text views
            return primaryTextView == null;
        }

        public static class Title extends ViewHolder {

            public Title(View root, TextView mainLine, TextView secondaryLine) {
                // Title rows never show an icon, so no image view is passed.
                super(root, mainLine, secondaryLine, null);
            }

        }

        public static class GradeViewHolder extends ViewHolder {

            private TextView gradeBadge;

            public GradeViewHolder(View root, TextView mainLine, TextView secondaryLine, TextView
                    gradeBadge) {
                // Like title holders, grade holders carry no icon; the badge view is kept
                // separately for the grade text.
                super(root, mainLine, secondaryLine, null);
                this.gradeBadge = gradeBadge;
            }
        }
    }

}
