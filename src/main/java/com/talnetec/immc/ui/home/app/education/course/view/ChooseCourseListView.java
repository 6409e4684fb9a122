/*
 * Loads the courses of one elective outline in a single refresh, with load-more disabled. The
 * outline set through setOutLine supplies the category code and current credits for
 * ElectiveBiz.getCourseList. After setAll(false) the result is narrowed to confirmed courses, and
 * when an order is set it is sorted by credits or by registered-student count. The setters only
 * store state, so a new filter or order takes effect at the next refresh. canSwitchTab becomes
 * true after the first successful refresh.
 */
package com.talnetec.immc.ui.home.app.education.course.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.immc.model.BaseModel;
import com.talnetec.immc.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.immc.ui.home.app.education.model.ElectiveCourseOrder;
import com.talnetec.immc.ui.home.app.education.model.ElectiveOutLine;
import com.talnetec.immc.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseCourseListView extends BaseListView {

    private List<BaseModel> allList;
    private ElectiveCourseOrder order;
    private ElectiveOutLine outLine;
    private boolean isAll = true;
    private boolean isChosen;
    private boolean canSwitchTab;

    public ChooseCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // No shown code sets this back to false, so it stays true after the first success.
        canSwitchTab = true;
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {

        // outLine is dereferenced here, so setOutLine must be called before the first refresh.
        List<BaseModel> result = ElectiveBiz.getCourseList(outLine.getCourseCategoryCode(),
                outLine.getCurrentCredits());

        if (!isAll) {
            result = genElectivedCourseList(result);
        }

        // When order is null, the list keeps the order returned by ElectiveBiz.
        if (order != null) {
            Collections.sort(result, comparator);
        }

        return result;

    }

    /**
     * Builds a new list of only the confirmed courses. Every element must be an ElectiveCourse, or
     * the cast throws.
     */
    private List<BaseModel> genElectivedCourseList(List<BaseModel> allList) {
        List<BaseModel> electivedCourseList = new ArrayList<BaseModel>();
        for (BaseModel baseModel : allList) {

            if (((ElectiveCourse) baseModel).isConfirmed()) {
                electivedCourseList.add(baseModel);
            }

        }

        return electivedCourseList;
    }

    /**
     * The comparator reads the order field at compare time. Equal values return 0, and since
     * Collections.sort is stable, ties keep their fetched order. For example, with CREDIT_DESC and
     * credits l=3, r=2, the result is -1, so the 3-credit course comes first.
     */
    private Comparator<BaseModel> comparator = new Comparator<BaseModel>() {
        @Override
        public int compare(BaseModel lhs, BaseModel rhs) {
            ElectiveCourse l = (ElectiveCourse) lhs;
            ElectiveCourse r = (ElectiveCourse) rhs;

            int result = 0;
            switch (order) {
                case CREDIT_ASC:
                    result = l.getCreditsValue() < r.getCreditsValue() ? -1
                            : (l.getCreditsValue() > r.getCreditsValue() ? 1 : 0);
                    break;
                case CREDIT_DESC:
                    result = l.getCreditsValue() > r.getCreditsValue() ? -1
                            : (l.getCreditsValue() < r.getCreditsValue() ? 1 : 0);
                    break;
                case ELECTIVED_COUNT_ASC:
                    result = l.getRegStuCountValue() < r.getRegStuCountValue() ? -1
                            : (l.getRegStuCountValue() > r.getRegStuCountValue() ? 1 : 0);
                    break;
                case ELECTIVED_COUNT_DESC:
                    result = l.getRegStuCountValue() > r.getRegStuCountValue() ? -1
                            : (l.getRegStuCountValue() < r.getRegStuCountValue() ? 1 : 0);
                    break;
            }

            return result;
        }
    };

    /**
     * Has the same effect as setOrder: it stores the order without re-sorting the list already
     * shown.
     */
    public void sort(ElectiveCourseOrder order) {
        this.order = order;
    }

    public void setOutLine(ElectiveOutLine outLine) {
        this.outLine = outLine;
    }

    public void setOrder(ElectiveCourseOrder order) {
        this.order = order;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isCanSwitchTab() {
        return canSwitchTab;
    }
}
