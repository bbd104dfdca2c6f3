package com.torletec.zhuozan.baby.lesson.widgets.iel.unit;

// Maps IelUnitState ordinals to the case labels of two switches over the state.
public final class IelUnitStateMapping{
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState = new int[IelUnitState.values().length];
    /**
     * Blank final assigned once below; it is allocated mid-block because it must exist before its
     * three writes.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$;

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[IelUnitState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[IelUnitState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState[IelUnitState.UNLOCKED.ordinal()] = 3;
        // Sized from values() like the first table, so an IelUnitState added later reads 0 in both
        // until it is given a label.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$ = new int[IelUnitState.values().length];
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[IelUnitState.LOCKED.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[IelUnitState.COMPLETED.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$iel$unit$IelUnitState$[IelUnitState.UNLOCKED.ordinal()] = 3;
    }
}
