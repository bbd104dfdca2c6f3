/*
 * Fills two matching lookup tables once at class initialization that turn iel.unit BoxState
 * ordinals into case labels: LOCKED 1, COMPLETED 2, UNLOCKED 3. This label order is not that of
 * IelUnitActivityStateMapping, where the same enum gives UNLOCKED 1 and LOCKED 2, so neither table
 * can stand in for that one.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.unit;

// Maps IelUnitState ordinals to the case labels of two switches over the state.
public final class IelUnitStateMapping{
    /**
     * The array is sized to the enum's constant count, so a constant left out below reads 0 rather
     * than causing an index error.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState = new int[BoxState.values().length];
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$;

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[BoxState.UNLOCKED.ordinal()] = 3;
        // The array is allocated fresh because the final field has no initializer, so the two
        // tables hold equal values in distinct arrays.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$ = new int[BoxState.values().length];
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[BoxState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[BoxState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[BoxState.UNLOCKED.ordinal()] = 3;
    }
}
