package com.fenvolio.launcherlibrary.bean;

import java.util.Objects;

/**
 * 更新小黑点
 */
public final class SetPointBean extends BaseBean<Objects> {
}
