/*
 * Binds JobItem search results to main_list_item rows, using the same ViewHolder recycling as the
 * other job adapters. A new row is inflated and its TextViews cached in the view's tag; a recycled
 * row reuses them. It differs from the other adapters only in the category text: the literal
 * string "null" is replaced by "Other" before display. Fonts are set on each bind through
 * Util.setFont.
 */
package com.brivorio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivorio.android.R;
import com.brivorio.android.entity.JobItem;
import com.brivorio.android.util.Constants;
import com.brivorio.android.util.Util;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

   /**
    * Stored as given, so getCount and getItem reflect the caller's list as it is at the moment of
    * each call.
    */
   private ArrayList<JobItem> mJobList;

   private Context context;

   public SearchResultAdapter(ArrayList<JobItem> objects,
         Context context) {
      this.context = context;
      this.mJobList = objects;
   }

   @Override
   public int getCount() {
      return mJobList.size();
   }

   @Override
   public Object getItem(int position) {
      return mJobList.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Ids equal positions and are therefore not tied to a particular job.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.main_list_item, null, false);

         holder = new ViewHolder();
         holder.title = (TextView) convertView
               .findViewById(R.id.main_list_title);
         holder.category = (TextView) convertView
               .findViewById(R.id.main_list_category);
         holder.date = (TextView) convertView.findViewById(R.id.main_list_date);
         convertView.setTag(holder);
      } else {
         // Only rows created in the if branch reach this point, so the tag is always a ViewHolder.
         holder = (ViewHolder) convertView.getTag();
      }
      JobItem mJob = (JobItem) getItem(position);
      holder.title.setText(mJob.getTitle());
      // Only the exact text "null" becomes "Other"; an empty string or any other value is shown as
      // is.
      holder.category
            .setText((mJob.getCategory().equals("null")) ? "Other" : mJob
                  .getCategory());
      holder.date.setText(mJob.getTimeSincePublish());

      Util.setFont(holder.title, Constants.FONT_MEDIUM, context);
      Util.setFont(holder.category, Constants.FONT_REGULAR, context);
      Util.setFont(holder.date, Constants.FONT_REGULAR, context);

      return convertView;
   }

   static class ViewHolder {
      public TextView title;
      public TextView category;
      public TextView date;
   }

}
