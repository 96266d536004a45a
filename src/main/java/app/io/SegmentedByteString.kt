/*
 * Holds a byte string as several byte arrays plus a directory rather than one flat array. The
 * directory's first half holds each segment's cumulative end offset in the string, and its second
 * half holds where that segment's bytes start in its own array. For example, 3 bytes of A from
 * index 2 followed by 4 bytes of B from index 0 give [3, 7, 2, 0]. Methods either walk the
 * segments through the directory, starting at the segment that MimeTypeResolver.segment returns
 * for an offset, or flatten the bytes with toByteArray and hand them to a plain ByteString.
 */
package app.io

import androidx.core.app.l1_2
import java.security.MessageDigest

/**
 * The superclass gets the empty string's data; the bytes live only in segments and directory.
 */
class SegmentedByteString(  segments:  Array<ByteArray>,  directory:  IntArray) : ByteString(ByteString.Companion.EMPTY.data) {

  @Transient
  val segments: Array<ByteArray>
  /** Cumulative end offset of each segment, followed by each segment's start position in its array. */
  @Transient
  val directory: IntArray

  /**
   * The last cumulative end offset is the total length; for [3, 7, 2, 0] it is directory[1], which
   * is 7.
   */
  override val size: Int
    get() = directory[segments.size - 1]

  init {
    this.segments = segments
    this.directory = directory
  }

  /**
   * Java serialization calls this, so a serialized instance is written as a plain ByteString of
   * the flattened bytes, since segments and directory are transient.
   */
  private fun writeReplace(): Any {
    return ByteString(toByteArray())
  }

  override fun digest(algorithm: String): ByteString {
    val digest = MessageDigest.getInstance(algorithm)

    val segments = segments
      val segmentCount = segments.size
      var s = 0
      var pos = 0

      while (true) {
          if (s >= segmentCount) break
          // Each segment is fed from its start position, for a length equal to its end offset
          // minus the previous segment's end offset.
          val segmentPos = directory[segmentCount + s]
          val nextPos = directory[s]
          digest.update(segments[s], segmentPos, nextPos - pos)
          s++
          pos = nextPos
      }
    return ByteString(digest.digest())
  }

  override fun equals(o: Any?): Boolean {
     if (o === this) {
      return true
    } else if (o !is ByteString) {
      return false
    } else if (  (o as ByteString).size != size || !prefixEquals(o, size)) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
     val result = getHashCode()
     // Zero means not yet computed, so a string whose hash really is zero is hashed again on each
     // call.
     if (result != 0) return result

    val segments = segments
      val segmentCount = segments.size
      var s = 0
      var pos = 0
      var hash = 1

      while (true) {
          if (s >= segmentCount) break
          val segmentPos = directory[segmentCount + s]
          val nextPos = directory[s]
          var updated = hash
            // Applies hash * 31 + byte over the bytes in string order, which gives the same result
            // as running the formula over the flattened bytes.
            for (i in segmentPos until nextPos - pos + segmentPos) {
                updated = updated * 31 + segments[s][i]
            }
            s++
            pos = nextPos
            hash = updated
          }
          setHashCode(hash)
          return hash
        }


  override fun utf8(): String {
    return ByteString(toByteArray()).utf8()
  }

  override fun internalArray(): ByteArray {
    return toByteArray()
  }

  operator override fun get(pos: Int): Byte {
    l1_2.n(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
     val s = MimeTypeResolver.segment(this, pos)
          // For pos 5 with [3, 7, 2, 0], the segment is 1, its offset is 3 and its start is 0, so
          // segments[1][2] is read.
          val segmentOffset = if (s == 0) 0 else directory[s - 1]
          val segmentPos = directory[segments.size + s]
          return segments[s][pos - segmentOffset + segmentPos]
  }

  override fun rangeEquals(offset: Int, otherOffset: Int, byteCount: Int, other: ByteArray): Boolean {
    var offset = offset
    var otherOffset = otherOffset
    // Out-of-range offsets or counts give false rather than an exception.
    if (offset < 0 || offset > size - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
      return false
    }

    val end = offset + byteCount
    var s =MimeTypeResolver.segment(this, offset)

    while (offset < end) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      // Each pass stops at the end of the current segment or at end, whichever comes first, then
      // advances both offsets by the same step.
      val limit = minOf(end, segmentSize + segmentOffset)
      val stepSize = limit - offset

      if (!l1_2.i(offset - segmentOffset + segmentPos, otherOffset, stepSize, segments[s], other)) {
        return false
      }
      otherOffset += stepSize
      offset += stepSize
      s++
    }

    return true
  }

  override fun prefixEquals(other: ByteString, count: Int): Boolean {
    // A count larger than this string's size gives false; both sides are compared from offset 0.
    if (size - count < 0) {
      return false
    }

    val end = 0 + count
    var s =MimeTypeResolver.segment(this,  0)
        var otherOffset = 0
        var offset = 0


    while (offset < end) {
        val segmentOffset = if (s == 0 )  0 else directory[s - 1]
        val segmentSize = directory[s] - segmentOffset
        val segmentPos = directory[segments.size + s]
        val limit = minOf(end, segmentSize + segmentOffset)
        val stepSize = limit - offset

        // The other string is read from otherOffset, while this side passes the index inside the
        // current segment's array.
        if (!other.rangeEquals(otherOffset, offset - segmentOffset + segmentPos, stepSize, segments[s])) {
            return false
          }
          otherOffset += stepSize
          offset = limit
          s++
        }

    return true
  }

  override fun toAsciiLowercase(): ByteString {
    return ByteString(toByteArray()).toAsciiLowercase()
  }

  override fun write(buffer: BufferedSource, byteCount: Int) {
    val offset = 0
    val end = offset + byteCount
    var s =MimeTypeResolver.segment(this,  0)
          var pos = offset

          // Shares each segment's bytes with the buffer instead of copying them.
          while (pos < end) {
            val segmentOffset = if (s == 0 )  0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val limit = minOf(end, segmentSize + segmentOffset)
            val stepSize = limit - pos
            val start = pos - segmentOffset + segmentPos
            val segment = Segment(segments[s], start,start + stepSize , true)
            // The buffer keeps a circular list: a first segment links to itself, and later ones
            // are pushed after head.prev, the tail.
            if (buffer.head == null) {
              segment.prev = segment
              segment.next = segment
              buffer.head = segment
            } else {
              buffer.head!!.prev!!.push(segment)
            }
            pos += stepSize
            s++
          }

          buffer.size = buffer.size+byteCount
  }

    override fun base64(): String {
      throw NullPointerException()
    }

  override fun toString(): String {
    return ByteString(toByteArray()).toString()
  }

  fun toByteArray(): ByteArray {
    val result = ByteArray(size)
    val segments = segments
      val segmentCount = segments.size
      var s = 0
      var pos = 0
      var resultPos = 0

      // Copies each segment's used range into result in turn, so result holds the bytes in string
      // order.
      while (s < segmentCount) {
          val segmentPos = directory[segmentCount + s]
          val nextPos = directory[s]
          val source = segments[s]
          val byteCount = nextPos - pos
          source.copyInto(result, resultPos, segmentPos, segmentPos + byteCount)
          resultPos += byteCount
          s++
          pos = nextPos
      }


    return result
  }
}
