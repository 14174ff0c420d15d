/*
 * StateItem that carries a SlotGrid; findById casts the games-store entry, so a missing id gives
 * null and another item type throws ClassCastException.
 */
package unnamed;

public class StateNode extends StateItem
{
    public SlotGrid state;

    public StateNode(int id) {
        super(id);
    }

    public static StateNode findById(int id) {
        return (StateNode) GameApplication.instance.gamesState.findItem(id);
    }
}
