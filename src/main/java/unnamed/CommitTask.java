/*
 * Timer task that appends the owner's pending multi-tap character to its text, clears the pending
 * key, then repaints.
 */
package unnamed;

class CommitTask extends DelayedTask {
    private final TextInput owner;

    CommitTask(TextInput owner) {
        this.owner = owner;
    }

    public void run() {
        owner.text = owner.text + owner.currentChar();
        owner.pendingKey = 0;
        owner.invalidate();
    }
}
