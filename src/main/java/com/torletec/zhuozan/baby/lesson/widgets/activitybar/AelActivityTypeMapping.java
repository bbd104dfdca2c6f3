/*
 * Turns an activitybar LessonType ordinal into a case label (PLAY 1, LEARN 2, SING 3, TALK 4), and
 * the table is filled once when the class initializes.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar;

// Maps AelActivityType ordinals to the case labels of a switch over the type.
public final class AelActivityTypeMapping{
    /**
     * These numbers differ from the LessonType table in AelDirectionMapping, where PLAY is 3, so
     * each table fits only the switch written against it.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType = new int[LessonType.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.PLAY.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.LEARN.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.SING.ordinal()] = 3;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$widgets$ael$AelActivityType[LessonType.TALK.ordinal()] = 4;
    }
}
