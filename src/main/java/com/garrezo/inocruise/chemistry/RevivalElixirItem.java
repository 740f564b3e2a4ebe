package com.garrezo.inocruise.chemistry;

/**
 * The Revival Elixir: drunk, it works as the remedy it is made with; carried, it cancels its
 * holder's death once and is used up (see {@link RevivalEvents}).
 */
public class RevivalElixirItem extends RemedyItem {

    public RevivalElixirItem(Remedy remedy, Properties properties) {
        super(remedy, properties);
    }
}
