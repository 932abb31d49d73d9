/*
 * Builds an IFilter from other IFilters: all-of, any-of, at-most-n, at-least-n and negation. Each
 * composite asks its component filters in order inside accept and returns as soon as the answer is
 * settled, so later filters may never be called. The varargs constructors wrap the array with
 * Arrays.asList, while the Iterable constructors keep the given iterable, so later changes to it
 * change what is accepted.
 */
package com.lanbetix.pda.CollectionUtils;

import java.util.Arrays;
import java.util.Iterator;

public class Filters
{
    public static class All<T>
            implements IFilter<T>
    {
        private Iterable<IFilter<? super T>> m_filters;

        public All(IFilter<? super T>... filters)
        {
            m_filters = Arrays.asList(filters);
        }

        public All(Iterable<IFilter<? super T>> filters)
        {
            m_filters = filters;
        }

        public boolean accept(T element)
        {
            // Stops at the first rejection, and an empty filter list accepts every element.
            for (IFilter<? super T> f : m_filters)
            {
                if (!f.accept(element))
                    return false;
            }
            return true;
        }
    }

    public static class Any<T>
            implements IFilter<T>
    {
        private Iterable<IFilter<? super T>> m_filters;

        public Any(IFilter<? super T>... filters)
        {
            m_filters = Arrays.asList(filters);
        }

        public Any(Iterable<IFilter<? super T>> filters)
        {
            m_filters = filters;
        }

        public boolean accept(T element)
        {
            // Stops at the first acceptance, and an empty filter list rejects every element.
            for (IFilter<? super T> f : m_filters)
            {
                if (f.accept(element))
                    return true;
            }
            return false;
        }
    }


    /**
     * An AtMost Filter "accepts" an element, if the number of filters accepting that element is no more than n.
     * @param <T>
     */
    public static class AtMost<T>
            implements IFilter<T>
    {
        private Iterable<IFilter<? super T>> m_filters;
        private int m_thresholdNumber;

        public AtMost(int n, IFilter<? super T>... filters)
        {
            m_thresholdNumber = n;
            m_filters = Arrays.asList(filters);
        }

        public AtMost(int n, Iterable<IFilter<? super T>> filters)
        {
            m_thresholdNumber = n;
            m_filters = filters;
        }

        public boolean accept(T element)
        {
            // For example, with n 1 and filters that accept, accept and reject, nMatched reaches 2
            // at the second filter and false is returned without calling the third.
            int nMatched = 0;
            for (IFilter<? super T> f : m_filters)
            {
                if (f.accept(element))
                {
                    nMatched++;
                }
                // Check to see if we are past the threshold
                if (nMatched > m_thresholdNumber)
                {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * An AtLeast filter "accepts" an element if the number of filters accepting that element is no less than n.
     */
    public static class AtLeast<T>
            implements IFilter<T>
    {
        private Iterable<IFilter<? super T>> m_filters;
        private int m_thresholdNumber;

        public AtLeast(int n, IFilter<? super T>... filters)
        {
            m_thresholdNumber = n;
            m_filters = Arrays.asList(filters);
        }

        public AtLeast(int n, Iterable<IFilter<? super T>> filters)
        {
            m_thresholdNumber = n;
            m_filters = filters;
        }

        public boolean accept(T element)
        {
            // A threshold of 0 or less accepts every element, even with no filters; with n 2 and
            // filters that accept, reject and accept, the result is true at the third filter.
            int nMatched = 0;
            for (IFilter<? super T> f : m_filters)
            {
                if (f.accept(element))
                {
                    nMatched++;
                }
                // Check to see if we have past the threshold
                if (nMatched >= m_thresholdNumber)
                {
                    return true;
                }
            }
            return nMatched >= m_thresholdNumber;
        }
    }


    /**
     * This filter flips the acceptance to rejection and all rejection to acceptance.
     */
    public static class Inverse<T>
        implements IFilter<T>
    {
        private IFilter<T> m_origFilter;

        public Inverse(IFilter<T> origFilter)
        {
            m_origFilter = origFilter;
        }

        @Override
        public boolean accept(T element)
        {
            return !(m_origFilter.accept(element));
        }
    }
}
