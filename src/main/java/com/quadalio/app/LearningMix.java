/*
 * Sorts a course into school, everyday or shared by its id and category, and scores that kind
 * against each of three learning mixes. read maps a stored constant name back to a mix.
 */
package com.quadalio.app;

enum LearningMix {
    SCHOOL("School-focused", "Mostly school-style questions and exam practice."),
    BALANCED("Balanced", "A mix of school practice, everyday decisions, and general knowledge."),
    EVERYDAY("Everyday", "Mostly money, real-world reading, digital judgment, and how the world works.");

    final String label;
    final String detail;

    LearningMix(String label, String detail) {
        this.label = label;
        this.detail = detail;
    }

    /**
     * Matches only the exact, case-sensitive constant name, so null, "school" or any unknown text
     * falls back to BALANCED.
     */
    static LearningMix read(String name) {
        if (name != null) for (LearningMix mix : values()) if (mix.name().equals(name)) return mix;
        return BALANCED;
    }

    /**
     * The id rules run before the category rules, so ("math-percent", "Math") gives EVERYDAY. A
     * null id gives SHARED whatever the category.
     */
    static Kind kind(String id, String category) {
        if (id == null) return Kind.SHARED;
        if (id.startsWith("everyday-") || id.startsWith("quick:everyday-")
                || "math-percent".equals(id) || "quick:tram-change".equals(id)) return Kind.EVERYDAY;
        if ("Math".equals(category) || "Literature".equals(category)
                || "Exams".equals(category) || "Study planning".equals(category)
                || id.equals("retrieve-lesson") || id.equals("space-reviews")) return Kind.SCHOOL;
        if ("History".equals(category) || "Mindset".equals(category)
                || "Reading".equals(category) || "Cooking".equals(category) || "Spreadsheets".equals(category))
            return Kind.EVERYDAY;
        return Kind.SHARED;
    }

    /**
     * Under BALANCED, a SHARED course scores 0. Otherwise the score is 5 when the second kind is
     * SHARED, 9 for differing kinds such as SCHOOL against EVERYDAY, and 0 for equal kinds.
     */
    int preference(Kind courseKind, Kind otherKind) {
        switch (this) {
            case SCHOOL:
                if (courseKind == Kind.SCHOOL) return 23;
                return courseKind == Kind.SHARED ? 7 : 0;
            case EVERYDAY:
                if (courseKind == Kind.EVERYDAY) return 23;
                return courseKind == Kind.SHARED ? 5 : -18;
            default:
                if (courseKind == Kind.SHARED) return 0;
                if (otherKind == Kind.SHARED) return 5;
                return otherKind == courseKind ? 0 : 9;
        }
    }

    enum Kind { SCHOOL, SHARED, EVERYDAY }
}
