package com.torbedor.app.view.block;

/**
 * A block whose view is the frame the page lays its other parts in.
 */
public class BlockGroup extends Block {
}
