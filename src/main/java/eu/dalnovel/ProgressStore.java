/*
 * Keeps, for each page, the best value reached in each of its 18 cells, plus totalScore, the sum
 * of costOf over those values. The id picks the rules: 200 unlocks pages by total score and costs
 * values linearly, while 201 unlocks a page once every cell of all earlier pages is above 0.
 * recordValue is the write path for readState and mergeFrom, so stored values only rise and
 * totalScore follows them. isUnlocked, isReachable and isAvailable decide which cells are open,
 * and findBestMove uses them to suggest a packed cell. writeState and readState share one flat int
 * layout.
 */
package eu.dalnovel;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.nio.ByteBuffer;

import unnamed.GameApplication;
import unnamed.MultiplayerManager2;
import unnamed.ShopInventory;
import unnamed.StateItem;

public class ProgressStore extends StateItem {
    /**
     * Maps a page number to a SparseIntArray of cell index to value.
     */
    protected SparseArray cellValues;
    protected int totalScore;

    public ProgressStore( int id ) {
        super( id );
        cellValues = new SparseArray();
    }

    public static ProgressStore forSlot( int index ) {
        return (ProgressStore)GameApplication.instance.progressState.findItem( index );
    }

    @Override
    public final void onClear() {
        super.onClear();
        cellValues.clear();
        totalScore = 0;
    }

    public final int minValue( int mode ) {
        final SparseIntArray values = (SparseIntArray)cellValues.get( mode );

        if ( values == null ) {
            return -1;
        }

        // A cell with no value counts as -1, so any unplayed cell makes the result -1.
        int result = 99;

        for ( int i = 0; i < 18; ++i ) {
            int value = values.get( i, -1 );
            if ( result >= value ) {
                result = value;
            }
        }

        return result;
    }

    /**
     * Largest per-page minimum over stored pages, or -1 when nothing is stored.
     */
    public final int highestMinimum() {
        int result = -1;
        final int length = cellValues.size();

        for ( int i = 0; i < length; ++i ) {
            int candidate = minValue( cellValues.keyAt( i ) );

            if ( result <= candidate ) {
                result = candidate;
            }
        }

        return result;
    }

    public final int costOf( int value ) {
        // Id 200 costs the value itself; other ids use (v+2)/3*(v+1) in integer steps: 1 gives 2,
        // 3 gives 4, 4 gives 10, 9 gives 30.
        int result = value <= 0 ? 0 : ( id != 200 ? ( value + 2 ) / 3 * ( value + 1 ) : value );

        return result;
    }

    public final int maxScore() {
        // Example: id 201 with 5 pages gives 30 × 90 = 2700.
        return costOf( id == 200 ? 3 : 9 ) * ( BoardCatalog.instance.boardEntries.size() * 18 );
    }

    public static int packCell( int page, int index ) {
        // Page in the top byte, index in the next, plus the entry's own value; getPacked reads
        // back page and index, e.g. page 2, index 5 gives 0x0205 in the upper half.
        return ( page << 24 ) + ( index << 16 ) + BoardCatalog.instance.boardEntries.get( page ).values.get( index );
    }

    public final int findBestMove() {
        final int length = BoardCatalog.instance.boardEntries.size();

        // Find unassigned cell
        for ( int i = 0; i < length; ++i ) {
            if ( !isUnlocked( i ) ) {
                break;
            }

            for ( int j = 0; j < 18; ++j ) {
                if ( !isAvailable( i, j ) && isReachable( i, j ) ) {
                    return packCell( i, j );
                }
            }
        }

        // Find minimum star level
        int min = 99;
        int cell = -1;

        for ( int i = 0; i < length; ++i ) {
            if ( !isUnlocked( i ) ) {
                break;
            }

            // Second pass picks the lowest value; strict less-than keeps the earliest cell on
            // ties.
            for ( int j = 0; j < 18; ++j ) {
                int result = getValue( i, j );

                if ( result < min ) {
                    min = result;
                    cell = packCell( i, j );
                }
            }
        }

        if ( cell == -1 ) {
            // Reached when no cell scores below 99, e.g. when page 0 is locked.
            cell = packCell( 0, 0 );
        }

        return cell;
    }

    public final boolean recordValue( int page, int index, int value ) {
        boolean result = false;

        // Negative values are ignored, and a value only replaces a lower one, so repeated or stale
        // input changes nothing.
        if ( value >= 0 ) {
            SparseIntArray values = (SparseIntArray)cellValues.get( page );

            if ( values == null ) {
                cellValues.put( page, values = new SparseIntArray() );
            }

            int previousValue = values.get( index, -1 );

            if ( previousValue < value ) {
                values.put( index, value );
                // Adds the cost difference; costOf(-1) is 0, so a first record adds its full cost.
                // Id 201 raising 3 to 4 adds 10 − 4 = 6.
                totalScore += costOf( value ) - costOf( previousValue );
                result = true;
            }
        }

        return result;
    }

    @Override
    public final void reset() {
    	// Submits totalScore under a key chosen by whether id is 200.
    	MultiplayerManager2.instance.putLong( id == 200 ? "YOUR_LEADERBOARD_ID_1" : "YOUR_LEADERBOARD_ID_2", totalScore );
    }

    public final int getPacked( int slot ) {
        return getValue( slot >>> 24, ( slot >>> 16 ) & 0xff );
    }

    public final int getValue( int page, int index ) {
        SparseIntArray values = (SparseIntArray)cellValues.get( page );
        return values == null ? -1 : values.get( index, -1 );
    }

    public final boolean isAvailable( int page, int index ) {
        // A cell counts as available once it holds a value, or unconditionally when the shop check
        // or debugBuild holds.
        return getValue( page, index ) >= 0 || ShopInventory.getInstance().isBlocked( 8192 )
                || GameApplication.instance.debugBuild;
    }

    public final boolean isReachable( int page, int index ) {
        if ( !isUnlocked( page ) || index < 0 || index >= 18 ) {
            return false;
        }

        // Index 0 of an unlocked page is always reachable.
        if ( index != 0 ) {
            boolean god = ShopInventory.getInstance().isBlocked( 8192 ) || GameApplication.instance.debugBuild;

            if ( !god ) {
                SparseIntArray values = (SparseIntArray)cellValues.get( page );
                if ( values == null ) {
                    return false;
                }

                // Otherwise a cell needs a played neighbour: index ± 1 within the same page.
                if ( ShopInventory.getInstance().isBlocked( 8192 ) || values.get( index - 1, -1 ) >= 0 || values.get( index + 1, -1 ) >= 0 ) {
                    return true;
                } else if ( index >= 12 ) {
                    // Index 12 + k touches 2k − 1, 2k and 2k + 1; index 12 is also linked to 17
                    // and 17 to 12.
                    if ( values.get( index * 2 - 25, -1 ) >= 0 || values.get( index * 2 - 24, -1 ) >= 0 ||
                            values.get( index * 2 - 23, -1 ) >= 0 ) {
                        return true;
                    } else if ( index == 12 || index == 17 ) {
                        if ( values.get( 29 - index, -1 ) >= 0 ) {
                            return true;
                        }
                    }
                } else {
                    // The reverse links: index i touches 12 + i/2 and, when odd, (i + 25)/2, e.g.
                    // 5 touches 14 and 15; index 11 is also linked to 0.
                    if ( values.get( 12 + index / 2, -1 ) >= 0 || ( ( index & 1 ) != 0 && values.get( (index + 25)  / 2, -1 ) >= 0 ) ) {
                        return true;
                    } else if ( index == 0 || index == 11 ) {
                        if ( values.get( 11  - index, -1 ) >= 0 ) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }

        return true;
    }

    public final boolean isUnlocked( int page ) {
        if ( page < 0 ) {
            return false;
        }

        boolean god = ShopInventory.getInstance().isBlocked( 8192 ) || GameApplication.instance.debugBuild;

        if ( god ) {
            return true;
        }

        // Id 201 needs every cell of each earlier page above 0; a page with any missing or zero
        // cell locks all later pages.
        if ( id == 201 ) {
            for ( int i = 0; i < page; ++i ) {
                SparseIntArray values = (SparseIntArray)cellValues.get( i );
                if ( values == null ) {
                    return false;
                }

                for ( int j = 0; j < 18; ++j ) {
                    if ( values.get( j, -1 ) <= 0 ) {
                        return false;
                    }
                }
            }
        }

        if ( id == 200 ) {
            // Id 200 needs 36 points per page, e.g. page 3 unlocks at 108.
            if ( totalScore < page * 36 ) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean readState( boolean full, ByteBuffer input, int version ) {
        // Starts empty and replays each pair through recordValue, so totalScore is recomputed
        // rather than read.
        totalScore = 0;
        cellValues.clear();

        // Layout: page count, then per page its key, pair count and (index, value) int pairs, as
        // writeState writes them.
        int mainLength = input.getInt();
        int secondaryLength;

        for ( int i = 0; i < mainLength; ++i ) {
            int key = input.getInt();
            secondaryLength = input.getInt();

            for ( int j = 0; j < secondaryLength; ++j ) {
                recordValue( key, input.getInt(), input.getInt() );
            }
        }

        return false;
    }

    @Override
    public final boolean writeState( boolean full, ByteBuffer output ) {
        int size = cellValues.size();
        output.putInt( size );

        for ( int i = 0; i < size; ++i ) {
            final SparseIntArray array = (SparseIntArray)cellValues.valueAt( i );
            final int length = array.size();

            output.putInt( cellValues.keyAt( i ) );
            output.putInt( length );

            for ( int j = 0; j < length; ++j ) {
                output.putInt( array.keyAt( j ) );
                output.putInt( array.valueAt( j ) );
            }
        }

        return true;
    }

    @Override
    public final boolean mergeFrom( StateItem source ) {
        if ( !( source instanceof ProgressStore ) ) {
            return false;
        }

        boolean success = false;

        ProgressStore container = (ProgressStore)source;

        int length = container.cellValues.size();

        for ( int i = 0; i < length; ++i ) {
            SparseIntArray pairs = (SparseIntArray)container.cellValues.valueAt( i );
            int keyAt = container.cellValues.keyAt( i );

            for ( int j = 0, size = pairs.size(); j < size; ++j ) {
                // Keeps the higher value per cell; returns true if any cell improved.
                success |= recordValue( keyAt, pairs.keyAt( j ), pairs.valueAt( j ) );
            }
        }

        return success;
    }

    // Idle when no progress is stored
    @Override
    public final boolean isItemIdle() {
        return cellValues.size() == 0;
    }
}
