/*
 * Builds two identical tables from activitybar BoxState ordinal to case label (LOCKED 1, COMPLETED
 * 2, UNLOCKED 3), each meant for its own switch. Both are filled during class initialization, and
 * the second is created only after the first is populated.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar;

// Maps AelState ordinals to the case labels of two switches over the state.
public final class AelStateMapping{
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState = new int[BoxState.values().length];
    /**
     * This is a final field with no initializer, and the static block below is its single
     * assignment.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState$;

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState[BoxState.UNLOCKED.ordinal()] = 3;
        // This is a separate array rather than a shared reference, so a store into one table
        // leaves the other unchanged.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState$ = new int[BoxState.values().length];
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState$[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState$[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelState$[BoxState.UNLOCKED.ordinal()] = 3;
    }
}
