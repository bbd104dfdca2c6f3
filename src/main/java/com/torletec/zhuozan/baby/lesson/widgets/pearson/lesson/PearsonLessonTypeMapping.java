package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson;

import com.torletec.zhuozan.baby.lesson.model.LessonStepType;

// Maps LessonStepType ordinals to the case labels of a switch over the type.
public final class PearsonLessonTypeMapping{
    /**
     * Twelve labels, 1 to 12, in case order; unlisted LessonStepType constants read 0 and take no
     * case. Ordinals are read at class load, so reordering constants shifts no label.
     */
    public static final int[] $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType = new int[LessonStepType.values().length];

    static {
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.LISTEN.ordinal()] = 1;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.LETTER.ordinal()] = 2;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.WORD_GAME.ordinal()] = 3;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.LEARN_THE_WORDS.ordinal()] = 4;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.SING_BLUE.ordinal()] = 5;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.ANIMATION.ordinal()] = 6;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.SPELLING.ordinal()] = 7;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.SING.ordinal()] = 8;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.WRITE.ordinal()] = 9;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.WRITE_PAGE.ordinal()] = 10;
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.LISTEN_TO.ordinal()] = 11;
        // SAY holds the highest label, 12; a new case needs its own entry here with the next
        // number.
        $SwitchMap$com$dadaabc$zhuozan$baby$lesson$model$LessonStepType[LessonStepType.SAY.ordinal()] = 12;
    }
}
