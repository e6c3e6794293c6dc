package unnamed;

/**
 * Item of type 5, the result of an address fetch: success flag, addresses, error text.
 */
public class AddressListItem extends Item {
    public boolean success;
    public String[] addresses;
    public String error;

    public AddressListItem(boolean asuccess, String[] aaddresses, String aerror) {
        super(5);
        success = asuccess;
        // The array is stored as passed, not copied, so later changes by the caller show here.
        addresses = aaddresses;
        error = aerror;
    }
}
