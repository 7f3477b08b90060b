/*
 * Turns a list of feed titles into rows of a text label and an icon picked by row position, from a
 * three-icon set for the fitness section or a five-icon set otherwise. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag and clears the old image before setting the
 * next.
 */
package edu.sellania.its.gateway.recreation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.sellania.its.gateway.FileUtils;
import edu.sellania.its.gateway.R;

import java.util.ArrayList;

class RecreationSectionAdapter extends BaseAdapter {

    /**
     * The caller's own list object, not a copy, so its later changes show in getCount and getView.
     */
    private final ArrayList<String> data;

    /**
     * Static, so every instance shares it and each constructor call replaces it with the newest
     * activity's inflater.
     */
    private static LayoutInflater inflater = null;

    private final ArrayList<Integer> listImages;

    RecreationSectionAdapter(Activity activity, ArrayList<String> feedNames, boolean fitnessSection) {
        data = feedNames;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listImages = new ArrayList<>();
        // Icons are tied to positions, not titles; for example row 1 in the fitness set always
        // shows the second icon, whatever its title.
        if (fitnessSection) {
            listImages.add(R.drawable.groupexercise);
            listImages.add(R.drawable.instructionalclasses);
            listImages.add(R.drawable.privatelessons);
        } else {
            listImages.add(R.drawable.aquatics);
            listImages.add(R.drawable.craftcenter);
            listImages.add(R.drawable.fitness);
            listImages.add(R.drawable.intramurals);
            listImages.add(R.drawable.polyescapes);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView label;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Only fresh rows are inflated and get their label and image views looked up once;
        // recycled rows take them from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.recsectionentry, null);
            holder = new ViewHolder();
            holder.label = (TextView) vi.findViewById(R.id.title);
            holder.image = (ImageView) vi.findViewById(R.id.thumb);

            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Runs before the new image is set, so a recycled row drops the previous row's picture
        // first.
        FileUtils.recycleBitmap(holder.image);

        holder.label.setText(data.get(position));
        // Rows past the fixed icons show none.
        holder.image.setImageResource(position < listImages.size() ? listImages.get(position) : 0);

        return vi;
    }
}
