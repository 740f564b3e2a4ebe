// Stand-in for mineminenomi's Result: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.util;

import net.minecraft.network.chat.Component;

/** Success, or failure with an optional message. */
public final class Result {
    private static final Result SUCCESS = new Result(true, null);
    private final boolean success;
    private final Component message;

    private Result(boolean success, Component message) {
        this.success = success;
        this.message = message;
    }

    public static Result success() {
        return SUCCESS;
    }

    public static Result fail(Component message) {
        return new Result(false, message);
    }

    public boolean isSuccess() {
        return this.success;
    }

    public boolean isFail() {
        return !this.success;
    }

    public Component getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return this.success ? "success" : "fail: " + (this.message == null ? "" : this.message.getString());
    }
}
