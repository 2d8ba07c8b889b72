/*
 * Binds each question to a row of the layout the caller chooses, writing its reward, question text
 * and answer count. That layout must contain the three ids used below.
 */
package sq.com.aizhuang.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import sq.com.aizhuang.R;
import sq.com.aizhuang.bean.Interlocation;

public class InterlocutionAdapter extends BaseQuickAdapter<Interlocation, BaseViewHolder> {
    public InterlocutionAdapter(@LayoutRes int layoutResId, @Nullable List<Interlocation> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Interlocation item) {
        fillInterlocutionItem(helper, item);
    }


    //填充问答列表数据
    protected void fillInterlocutionItem(BaseViewHolder helper, Interlocation item) {
        helper.setText(R.id.tv_integral, item.getReward()) //积分
                .setText(R.id.tv_question, item.getProblem()) //问题
                .setText(R.id.bn_answer_num, item.getAnswer() + "个回答");
    }
}
