/*
 * Supplies one fragment per teaching space to a ViewPager, and picks the fragment class from the
 * space type. Fragments are added with the space id as their tag. getItemPosition reports every
 * page as gone, so notifyDataSetChanged makes the pager call instantiateItem for each page again.
 */
package com.talnetec.immc.ui.teaching.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.immc.App;
import com.talnetec.immc.ui.teaching.course.CourseSpaceFragment;
import com.talnetec.immc.ui.teaching.model.TSpace1;
import com.talnetec.immc.ui.teaching.recomend.RecomendFragment;
import com.talnetec.immc.ui.teaching.teacher.TeacherSpaceFragment;

import java.util.List;

public class TeachingSpacePagerAdapter extends FragmentPagerAdapter {
    private List<TSpace1> spaceList;
    private FragmentManager fm;

    public TeachingSpacePagerAdapter(FragmentManager fm, List<TSpace1> spaceList) {
        super(fm);
        this.spaceList = spaceList;
        this.fm = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = spaceList.get(position).getId();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            ft.add(container.getId(), fragment, tag);
        } else {
            if (!tag.equals(fragment.getTag())) {
                ft.remove(fragment);
                fragment = getItem(position);
                ft.add(container.getId(), fragment, tag);
            }
        }
        ft.attach(fragment);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        TSpace1 space = spaceList.get(position);
        String type = space.getType();
        Fragment fragment = null;
        if (type.equals("recommend")) {
            fragment = new RecomendFragment();
        } else if (type.equals("course")) {
            fragment = new CourseSpaceFragment();
            Bundle b = new Bundle();
            b.putSerializable("tspace", space);
            fragment.setArguments(b);
        } else if (type.equals("teacher")) {
            fragment = new TeacherSpaceFragment();
            Bundle b = new Bundle();
            fragment.setArguments(b);
        }
        App.Logger.e("ttt", space.getId());
        return fragment;
    }

    @Override
    public int getCount() {
        return spaceList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return spaceList.get(position).getDisplayName();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        App.Logger.e("111", "111");
        if (object instanceof Fragment) {
            App.Logger.e("2222", "2222");
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
        App.Logger.e("vvvvv", "uuuuu");
    }

    @Override
    public int getItemPosition(Object object) {
        App.Logger.e("333", "333");
        if (object instanceof Fragment) {
            App.Logger.e("444", "444");
        }
        return POSITION_NONE;
    }
}
