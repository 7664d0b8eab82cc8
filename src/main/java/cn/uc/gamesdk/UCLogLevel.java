package cn.uc.gamesdk;

/**
 * SDK日志级别。Logger lets a message through while the set level's ordinal is at or above the
 * message's, so the order runs from the fewest messages to the most.
 */
public enum UCLogLevel {
    /**
     * Logger compares ordinals, so reordering these changes what gets through.
     */
    ERROR,
    WARN,
    DEBUG
}
