/*
 * Item of type 4 carrying a ScheduledTask, which getTask returns unchanged.
 */
package unnamed;

public class TaskItem extends Item {
    private ScheduledTask task;

    public TaskItem(ScheduledTask task) {
        super(4);
        this.task = task;
    }

    public ScheduledTask getTask() {
        return task;
    }
}
