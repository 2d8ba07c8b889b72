/*
 * Enum that callers compare to track which of three toolbar positions they saw last.
 */
package sq.com.aizhuang.util;

/**
 * 折叠栏的状态：展开、折叠、中间
 */
public enum CollapsingToolbarLayoutState {
    EXPANDED,
    COLLAPSED,
    INTERNEDIATE
}
