/*
 * A legend entry plus its ordered DataPoint list, filled by addSeries.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

final class DataSeries extends LegendEntry
{
    ArrayList values = new ArrayList();
}
