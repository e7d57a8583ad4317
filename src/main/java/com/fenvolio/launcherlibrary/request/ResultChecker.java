/*
 * Decides whether a response envelope succeeded and, when it did not, tells the user why with a
 * toast.
 */
package com.fenvolio.launcherlibrary.request;

import android.content.Context;

import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.bean.BaseBean;
import com.fenvolio.launcherlibrary.utils.ToastUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 结果检查类
 */

final public class ResultChecker {

    static public final ResultChecker INSTANCE = new ResultChecker();

    private ResultChecker() {
    }

    public final <T> boolean checkResult(@NotNull Context context, @NotNull BaseBean<T> resultBean) {
        boolean result;
        // Code 1 with data returns true. Code 1 with null data shows error_data_is_null and
        // returns false. Code 0 or below returns false and shows msg only when msg is non-null.
        if (resultBean.getCode() > 0) {
            if (resultBean.getData() != null) {
                result = true;
            } else {
                ToastUtils.showResLong(context, R.string.error_data_is_null);
                result = false;
            }
        } else {
            result = false;
            String msg = resultBean.getMsg();
            if (msg != null) {
                ToastUtils.showLong(context, msg);
            }
        }

        return result;
    }
}
