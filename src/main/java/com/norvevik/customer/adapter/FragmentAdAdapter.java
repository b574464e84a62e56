/*
 * Supplies the pager with fragments from a list the caller sets; getItem indexes that list
 * directly, so the pages and their order are exactly the list's.
 */
package com.norvevik.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager里放Fragment的adapter(游客页和留言页共用)
 * 用FragmentStatePagerAdapter: 每个adapter只用自己列表里的Fragment,
 * 不会按tag找回以前同一个ViewPager id留在FragmentManager里的旧Fragment
 */
public class FragmentAdAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    public FragmentAdAdapter(FragmentManager fm) {
        super(fm);
    }

    //设置要显示的Fragment
    public void setFragmentList(ArrayList<Fragment> fragmentList) {
        // The list is kept by reference, not copied, so later edits to it change the pages;
        // notifyDataSetChanged is still needed for the pager to see them.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
