/*
 * Holds the stream list that MainActivity clears and refills.
 */
package caldato.tv

import caldato.tv.pojo.Stream

class AppData(var streams: MutableList<Stream> = mutableListOf())
