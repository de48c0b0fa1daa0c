/*
 * Shows a list of skin-pack category names and opens SkinsActivity for the one tapped. onCreate
 * sets up the layout, ads and font, binds the views, fills the categories list, and then attaches
 * the inner CategoryAdapter, which reads that same list for its row count and button labels. A tap
 * passes on only the row index, under the extra "position", and never the name. Reordering,
 * inserting or removing an add call therefore changes which index each label sends.
 */
package com.dradevik.minecraftskins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class CategorySelectActivity extends AdBannerActivity {

    private ImageView backButton;
    private TextView titleView;
    private ListView categoryList;

    /**
     * Filled once in onCreate and read by the inner adapter through the enclosing instance, so the
     * adapter keeps no copy of its own.
     */
    private ArrayList<String> categories = new ArrayList<>();

    /**
     * The adapter is a non-static inner class so that it can reach categories and start activities
     * from this activity.
     */
    private CategorySelectActivity.CategoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select);
        initAds();
        showBanner();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        // Must run before the adapter and the back listener are attached, because categoryList and
        // backButton stay null until the views are looked up.
        bindViews();

        // Row order follows these calls: "1st Birthday Skin Pack" is row 0 and "Wwe" is row 43,
        // and that row number is what a tap sends.
        categories.add("1st Birthday Skin Pack");
        categories.add("2nd Birthday Skin Pack");
        categories.add("3rd Birthday Skin Pack");
        categories.add("4th Birthday Skin Pack");
        categories.add("Battle Beasts 1");
        categories.add("Battle Beasts 2");
        categories.add("Biome Settlers Pack 1");
        categories.add("Biome Settlers Pack 2");
        categories.add("Campfire Tales");
        categories.add("Chinese Mythology Skin Pack");
        categories.add("City Folk");
        categories.add("Default Skins");
        categories.add("Doctor Who Skin Pack 1");
        categories.add("Doctor Who Skin Pack 2");
        categories.add("Fallout Skin Pack");
        categories.add("Fantasy");
        categories.add("Festive Mash Up Skin Pack");
        categories.add("Festive Mash up 2016 Skin Pack");
        categories.add("Festive Skin Pack");
        categories.add("Gaming");
        categories.add("Greek Mythology Skin Pack");
        categories.add("Halloween Charity Skin Pack");
        categories.add("Halloween Costumes");
        categories.add("Halloween Mash Up Skin Pack");
        categories.add("Halo Skin Pack");
        categories.add("Holiday Skin Pack 2015");
        categories.add("Journey to the West");
        categories.add("Marvel Avengers Skin Pack");
        categories.add("Marvel Guardians of the Galaxy Skin Pack");
        categories.add("Marvel Spider Man Skin Pack");
        categories.add("Mass Effect Skin Pack");
        categories.add("Minecon 2016");
        categories.add("Mob");
        categories.add("Movies");
        categories.add("Other");
        categories.add("Redstone Specialists");
        categories.add("Skin Pack 1");
        categories.add("Story Mode Skin Pack");
        categories.add("Summer of Arcade Skin Pack");
        categories.add("TV");
        categories.add("Town Folk");
        categories.add("Villains");
        categories.add("Warrior");
        categories.add("Wwe");


        // Set after the list is filled, so getCount reports all 44 entries when the ListView first
        // lays out.
        adapter = new CategorySelectActivity.CategoryAdapter(CategorySelectActivity.this);
        categoryList.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.imageButtonBack);
        titleView = (TextView) findViewById(R.id.textViewSelectCategory);
        categoryList = (ListView) findViewById(R.id.list);
    }

    /**
     * Gives the ListView one FancyButton row per entry in the activity's categories list and makes
     * each button open SkinsActivity with that row's index.
     */
    public class CategoryAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        /**
         * The inflater is fetched once here and reused for every new row in getView.
         */
        public CategoryAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public class ViewHolder {
            FancyButton button;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * Returns the index itself, boxed as an Integer, not the category name; callers that need
         * the label must read categories.get(i).
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder = new ViewHolder();
            if (convertView == null) {
                // Inflated with a null parent, so the ListView does not apply the root's XML
                // layout params.
                convertView = inflater.inflate(R.layout.single_category_list, null);
                vHolder.button = (FancyButton) convertView.findViewById(R.id.txtCategoryName);
                vHolder.button.setText(categories.get(position));
                // The font is applied only to newly inflated rows, since recycled rows already
                // carry it.
                setAllTypefaceMinecraftia(convertView);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
                vHolder.button.setText(categories.get(position));
            }
            // The listener is replaced on every bind so that a recycled button sends the position
            // it now shows. For example, a row first built for 0 and rebound at 12 opens
            // SkinsActivity with position 12.
            vHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(CategorySelectActivity.this, SkinsActivity.class);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            });
            return convertView;
        }
    }
}
