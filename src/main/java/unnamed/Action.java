/*
 * Immutable triple of a type code and two int values, built through static factories that each fix
 * a different type code; single-value factories leave valueB at 0, and forFlag stores true as 1
 * and false as 0.
 */
package unnamed;

public class Action {
   public final int type;
   public final int valueA;
   public final int valueB;

   public Action(int type, int valueA, int valueB) {
      this.type = type;
      this.valueA = valueA;
      this.valueB = valueB;
   }

   public static Action forValue(int value) {
      return new Action(0, value, 0);
   }

   public static Action forIndex(int index) {
      return new Action(1, index, 0);
   }

   public static Action forRange(int first, int second) {
      return new Action(3, first, second);
   }

   public static Action forPair(int first, int second) {
      return new Action(4, first, second);
   }

   public static Action forSpan(int first, int second) {
      return new Action(5, first, second);
   }

   public static Action forFlag(boolean flag) {
      return new Action(6, flag?1:0, 0);
   }
}
