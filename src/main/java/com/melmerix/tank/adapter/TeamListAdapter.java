/*
 * Lists ServerTeam entries by name for choosing a team. The list arrives through setTeams, which
 * swaps the reference and asks the attached view to redraw.
 */
package com.melmerix.tank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmerix.tank.R;
import com.melmerix.tank.model.ServerTeam;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;

/**
 * 选择班级列表
 */

public class TeamListAdapter extends BaseAdapter {

    /**
     * Null until setTeams runs. getCount, getItem and getView all dereference it, so setTeams has
     * to be called before the list view queries the adapter.
     */
    private ArrayList<ServerTeam> teams;
    private Context context;

    public TeamListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Logger.logInfo("teams:"+teams);
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_choose_team, null);
        }
        TankTextView choose_team_name = ViewUtils.findView(convertView, R.id.choose_team_name);
        // Shows the team's public name field directly.
        choose_team_name.setText(teams.get(i).name);
        return convertView;
    }

    /**
     * Keeps the given list by reference, then notifyDataSetChanged makes the attached view query
     * getCount again and rebind its rows.
     */
    public void setTeams(ArrayList<ServerTeam> teams) {
        this.teams = teams;
        notifyDataSetChanged();
    }
}
